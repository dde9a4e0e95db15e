package net.ot24.n2d.lib.ui.setting.appset;

import net.ot24.et.ui.base.BaseActivity;

/** The 自动接听 screen. */
public class AutoAnswerActivity extends BaseActivity {
}
