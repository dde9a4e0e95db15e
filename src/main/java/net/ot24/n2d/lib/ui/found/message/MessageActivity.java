package net.ot24.n2d.lib.ui.found.message;

import net.ot24.et.ui.base.BaseActivity;

/** The 消息 screen. */
public class MessageActivity extends BaseActivity {
}
