package net.ot24.n2d.lib.ui.setting.account;

import net.ot24.et.ui.base.BaseActivity;

/** The 购物币兑换 screen. */
public class GouWuBiExchangeActivity extends BaseActivity {
}
