package net.ot24.n2d.lib.ui.base;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import net.ot24.et.ui.base.BaseActivity;
import net.ot24.n2d.lib.R;

/**
 * A screen of a title bar over a web page. On create it runs initTitle(), takes its url from
 * intdUrl(), runs beforeFirstLoadUrl() and loads the url.
 */
public abstract class BaseWebView extends BaseActivity {
	protected static WebView web_base_WebView;
	/** The first url loaded. */
	protected String url = "";
	/** Url and title of the page last finished. */
	protected String webUrl = "";
	protected String webTitle = "";
	/** When set, the title's back button goes back in the page history before closing. */
	protected boolean back = false;

	private TextView mTitle;
	private View mRightLyt;
	private Button mRightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_base);
		mTitle = findViewById(R.id.view_title);
		mRightLyt = findViewById(R.id.view_title_right_lyt);
		mRightBtn = findViewById(R.id.view_title_right);
		mRightLyt.setVisibility(View.GONE);
		web_base_WebView = findViewById(R.id.web_base_webview);
		web_base_WebView.getSettings().setJavaScriptEnabled(true);
		web_base_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				onUrlClick(link);
				Uri uri = Uri.parse(link);
				if (uri.isHierarchical() && "charge".equals(uri.getQueryParameter("a"))) {
					goChargeHandle();
					return true;
				}
				return loadUrl1(link);
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				webUrl = link;
				webTitle = view.getTitle();
				loadSon();
			}
		});
		final WebView web = web_base_WebView;
		View.OnClickListener goBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (back && web.canGoBack()) {
					web.goBack();
				} else {
					finish();
				}
			}
		};
		findViewById(R.id.view_title_back_lyt).setOnClickListener(goBack);
		findViewById(R.id.view_title_back).setOnClickListener(goBack);
		initTitle();
		url = intdUrl();
		beforeFirstLoadUrl();
		web_base_WebView.loadUrl(url);
	}

	protected void setTitleText(String text) {
		mTitle.setText(text);
	}

	/** Shows the title's right button with text and listener. */
	protected void setRightBtn(String text, View.OnClickListener listener) {
		mRightBtn.setText(text);
		mRightBtn.setOnClickListener(listener);
		mRightLyt.setVisibility(View.VISIBLE);
	}

	protected abstract void initTitle();

	/** The url to load first. */
	protected abstract String intdUrl();

	protected void beforeFirstLoadUrl() {
	}

	/** Told of every link the user follows. */
	protected void onUrlClick(String url) {
	}

	/** Runs for a link to the app's charge action. */
	protected void goChargeHandle() {
	}

	/** Handles a link; false lets the page load it. */
	protected boolean loadUrl1(String url) {
		return false;
	}

	/** Runs when a page has finished loading. */
	protected void loadSon() {
	}
}
