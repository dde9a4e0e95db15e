package net.ot24.n2d.lib.ui.setting.more;

import net.ot24.et.ui.base.BaseActivity;

/** The 修改密码 screen. */
public class ResetPwdActivity extends BaseActivity {
}
