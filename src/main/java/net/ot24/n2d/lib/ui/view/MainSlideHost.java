package net.ot24.n2d.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/** The tab host of the main screen. */
public class MainSlideHost extends TabHost {
	public MainSlideHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
