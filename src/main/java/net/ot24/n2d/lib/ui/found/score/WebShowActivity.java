package net.ot24.n2d.lib.ui.found.score;

import net.ot24.n2d.lib.ui.base.BaseWebView;

/** A web page: extras WEB_URL and WEB_TITLE. */
public class WebShowActivity extends BaseWebView {
	@Override
	protected void initTitle() {
		setTitleText(getIntent().getStringExtra("WEB_TITLE"));
	}

	@Override
	protected String intdUrl() {
		return getIntent().getStringExtra("WEB_URL");
	}
}
