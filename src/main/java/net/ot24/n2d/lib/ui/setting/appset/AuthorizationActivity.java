package net.ot24.n2d.lib.ui.setting.appset;

import net.ot24.et.ui.base.BaseActivity;

/** The 取消授权 screen. */
public class AuthorizationActivity extends BaseActivity {
}
