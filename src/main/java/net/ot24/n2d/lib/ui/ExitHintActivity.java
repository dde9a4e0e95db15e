package net.ot24.n2d.lib.ui;

import android.view.KeyEvent;
import android.widget.Toast;

import net.ot24.et.ui.base.BaseActivity;
import net.ot24.n2d.lib.R;

/** A first-level screen: back toasts the exit tip, a second back within 2.5 s ends the app. */
public class ExitHintActivity extends BaseActivity {
	private long mBackTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
			return super.onKeyDown(keyCode, event);
		}
		if (System.currentTimeMillis() - mBackTime > 2500) {
			Toast.makeText(this, R.string.common_exit_tip, Toast.LENGTH_SHORT).show();
			mBackTime = System.currentTimeMillis();
		} else {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}
}
