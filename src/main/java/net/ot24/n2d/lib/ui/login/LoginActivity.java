package net.ot24.n2d.lib.ui.login;

import net.ot24.et.ui.base.BaseActivity;

/** The 登录 screen. */
public class LoginActivity extends BaseActivity {
}
