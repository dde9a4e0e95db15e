package net.ot24.n2d.lib.ui.base;

/** A message's web page: extras "url" and "title". */
public class WebMessage extends BaseWebView {
	@Override
	protected void initTitle() {
		setTitleText(getIntent().getStringExtra("title"));
	}

	@Override
	protected String intdUrl() {
		return getIntent().getStringExtra("url");
	}
}
