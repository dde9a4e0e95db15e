/*
 * The dial tab's screen: any direct child of the pad appends its button label to the number field,
 * and every change to that field makes the hosting main screen show its contact buttons when
 * digits are present and hide them when the field is empty. The main screen is reached by casting
 * getParent() to MainActivityPublicInterface, so this activity must be hosted by a parent that
 * implements it. showDialPad and hideDialPad switch the pad's visibility and keep the parent's
 * dial icon in step, and call() dials the typed digits.
 */
package net.ot24.n2d.lib.ui.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import net.ot24.et.ui.base.BaseActivity;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.publicinterface.MainActivityPublicInterface;
import net.ot24.n2d.lib.ui.publicinterface.MainActivityPublicInterface.DialType;

/** The DIAL tab: the typed number and the dial pad. */
public class DialActivity extends BaseActivity {
	EditText mDigits;
	ViewGroup mPad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial);
		mDigits = findViewById(R.id.dial_digits);
		mPad = findViewById(R.id.dial_pad);
		// A single listener serves all pad keys and casts the clicked view to Button, so every
		// direct child of the pad must be a Button.
		View.OnClickListener key = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDigits.append(((Button) v).getText());
			}
		};
		// Only direct children of the pad get the listener; views nested deeper get none.
		for (int i = 0; i < mPad.getChildCount(); i++) {
			mPad.getChildAt(i).setOnClickListener(key);
		}
		mDigits.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing on the keyboard triggers this just as pad presses do.
				if (s.length() > 0) {
					main().showDialContactBtns();
				} else {
					main().hideDialContactBtns();
				}
			}
		});
	}

	private MainActivityPublicInterface main() {
		return (MainActivityPublicInterface) getParent();
	}

	public void showDialPad() {
		mPad.setVisibility(View.VISIBLE);
		main().changeDialIcon(DialType.SHOW);
	}

	public void hideDialPad() {
		mPad.setVisibility(View.GONE);
		main().changeDialIcon(DialType.HIDE);
	}

	/** Dials the typed number, if any. */
	public void call() {
		String number = mDigits.getText().toString();
		// An empty field starts nothing; otherwise the text goes unchanged after "tel:", so
		// "10086" becomes tel:10086.
		if (number.length() > 0) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		}
	}
}
