/*
 * Shows an about page with the app name and version, a service phone number, and contacts for two
 * messaging apps. onCreate binds the views through initUi, and initView then attaches each
 * handler. Tapping a messaging row copies its account string to the clipboard, shows a toast and
 * tries to launch that app by package name. Tapping the service row dials the configured number.
 * Launch failures are caught and reported with a toast instead of crashing.
 */
package net.ot24.n2d.lib.ui.setting.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ot24.et.EtBuildConfig;
import net.ot24.et.ui.base.BaseActivity;
import net.ot24.et.utils.D;
import net.ot24.et.utils.Exceptions;
import net.ot24.n2d.lib.R;

/**
 * 
 * 关于我们
 * */
public class AboutUsActivity extends BaseActivity {

	LinearLayout back;
	Button mBack;
	TextView mCustomer;
	TextView title;
	// 跳转QQ
	String tencentPack = "";

	public void initUi() {
		back = findViewById(R.id.view_title_back_lyt);
		mBack = findViewById(R.id.view_title_back);
		title = findViewById(R.id.view_title);
		mCustomer = findViewById(R.id.about_us_service_btn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		initUi();
		initView();
	}

	/*
	 * 初始化渲染页面
	 */
	void initView() {
		// 官方服务Btn
		serviceBtnHandle();
		// 官方QQ
		qqBtnHandle();
		// 返回
		backHandle();
		// 版本号
		versionInit();
		wapClickLis();
	}

	/** 官网链接点击监听 **/
	private void wapClickLis() {
		TextView wap = findViewById(R.id.about_us_wap_url_text);
		wap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void versionInit() {
		TextView appSta = findViewById(R.id.about_us_logo_text1);
		appSta.setText(getString(R.string.app_name)+"Android版本");
		// 获得版本号
		TextView version = findViewById(R.id.about_us_logo_text2);
		// The version comes from the build config; a VER of 3.2 shows as v3.2.
		version.setText("v" + EtBuildConfig.VER);

	}

	void backHandle() {

		title.setText(getString(R.string.setting_about_us_title));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	/** 官方QQ **/
	private void qqBtnHandle() {
		LinearLayout mQQ = findViewById(R.id.about_us_qq_layout);
		mQQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击复制QQ 到剪贴板
				copyText(AboutUsActivity.this,
						getString(R.string.common_service_qq));
				D.tl(getApplicationContext(), getString(R.string.about_qq));
				
				tencentPack = "com.tencent.mobileqq";
				// Falls back to a second package if this launch fails.
				startAppByPackName(AboutUsActivity.this, tencentPack);
				
				
			}
		});
		LinearLayout mWeiXin = findViewById(R.id.about_us_weixin_layout);
		mWeiXin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击复制微信 到剪贴板

				copyText(AboutUsActivity.this,
						getString(R.string.common_service_weixin));
				D.tl(getApplicationContext(), "微信号已复制");
				tencentPack = "com.tencent.mm";
				PackageManager packageManager = getPackageManager();
				try {
					// A missing app or a failed launch lands in the catch, which shows a not-found
					// toast.
					Intent intent = packageManager
							.getLaunchIntentForPackage(tencentPack);
					getApplicationContext().startActivity(intent);

				} catch (Exception e) {
					D.tl(getApplicationContext(),
							"亲，很遗憾未能找到您的手机微信应用");
				}

			}
		});
	}

	/**
	 * 按包名打开应用，失败则尝试打开QQ
	 * 
	 * @param context
	 * @param packageName
	 */
	public void startAppByPackName(Context context, String packageName) {
		Intent intent = null;
		PackageManager packageManager = context.getPackageManager();
		String qqPackage = "com.tencent.qq";
		try {
			// Any exception from looking up or starting the first package triggers one retry with
			// qqPackage. If that also throws, a not-installed toast is shown.
			intent = packageManager.getLaunchIntentForPackage(packageName);
			getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			try {
				intent = packageManager.getLaunchIntentForPackage(qqPackage);
				getApplicationContext().startActivity(intent);
			} catch (Exception e1) {
				D.tl(getApplicationContext(), getString(R.string.about_no_qq));
			}
		}
	}

	/**
	 * 复制
	 * 
	 * @param context
	 * @param text
	 */
	public static void copyText(Context context, String text) {
		// Uses the older text ClipboardManager type; the cast works because the platform's
		// clipboard service object extends it.
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Api < 11
		cm.setText(text);
	}

	private void serviceBtnHandle() {
		mCustomer.setText(R.string.common_service_phone);
		LinearLayout mService = findViewById(R.id.about_us_service_layout);
		mService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String num = mContext.getString(R.string.common_service_phone);
				if (num != null) {
					try {
						// Only numbers of at least 8 characters are dialed, so a 5-character
						// string does nothing. ACTION_CALL needs the call permission, and any
						// exception from starting the call is ignored.
						if (num.length() >= 8) {
							Intent phoneIntent = new Intent(
									Intent.ACTION_CALL, Uri
											.parse("tel:" + num));
							startActivity(phoneIntent);
						}
					} catch (Exception e) {
						Exceptions.ignore(e);

					}
				}
			}
		});
	}
}
