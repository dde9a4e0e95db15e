package net.ot24.et.ui.base;

import android.content.Context;
import android.content.Intent;

/** An intent for a screen of the app. */
public class EtIntent extends Intent {
	public EtIntent(Context context, Class<?> c) {
		super(context, c);
	}
}
