package net.ot24.n2d.lib.ui.setting.appset;

import net.ot24.et.ui.base.BaseActivity;

/** The 通知 screen. */
public class PushSettingActivity extends BaseActivity {
}
