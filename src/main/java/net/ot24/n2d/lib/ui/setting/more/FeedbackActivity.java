package net.ot24.n2d.lib.ui.setting.more;

import net.ot24.et.ui.base.BaseActivity;

/** The 反馈 screen. */
public class FeedbackActivity extends BaseActivity {
}
