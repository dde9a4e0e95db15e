package net.ot24.n2d.lib.ui.recharge;

import net.ot24.et.ui.base.BaseActivity;

/** The 充值 screen. */
public class ChargeEntryActivity extends BaseActivity {
}
