/*
 * Settings screen that shows the stored account, balance and points, and sends each row tap to
 * another screen, a WeChat auth request, a logout dialog or an update check. onCreate binds views,
 * then attaches listeners, then fills the text, then creates the WeChat API that the auth row
 * later uses. Values come from LogicSetting and the N2D_User record in the database, which the
 * balance and update tasks refresh. onResume starts a balance fetch at most once per 3000 ms; the
 * last start time is stored in LogicSetting, so the limit also holds for a new instance of the
 * screen.
 */
package net.ot24.n2d.lib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.ot24.et.Et;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.et.logic.task.AppUpdateTask;
import net.ot24.et.logic.task.UserGetTask;
import net.ot24.et.ui.dialog.MyDialog;
import net.ot24.et.utils.D;
import net.ot24.et.utils.Runtimes;
import net.ot24.et.utils.Strings;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.ExitHintActivity;
import net.ot24.n2d.lib.ui.found.score.Util;
import net.ot24.n2d.lib.ui.found.score.WebShowActivity;
import net.ot24.n2d.lib.ui.recharge.ChargeEntryActivity;
import net.ot24.n2d.lib.ui.setting.account.BalanceActivity;
import net.ot24.n2d.lib.ui.setting.account.GouWuBiExchangeActivity;
import net.ot24.n2d.lib.ui.setting.appset.AuthorizationActivity;
import net.ot24.n2d.lib.ui.setting.appset.AutoAnswerActivity;
import net.ot24.n2d.lib.ui.setting.appset.PushSettingActivity;
import net.ot24.n2d.lib.ui.setting.more.AboutUsActivity;
import net.ot24.n2d.lib.ui.setting.more.FeedbackActivity;
import net.ot24.n2d.lib.ui.setting.more.ResetPwdActivity;
import net.ot24.n2d.lib.ui.setting.more.UpdateActivity;

public class SettingLMBActivity extends ExitHintActivity {

	/**
	 * Rows bound in initUi; listener() dereferences every one, so initUi must run first.
	 */
	LinearLayout mMoreLy , mChargeLy , mBalanceLy , mModifyPwdLy , mUpdateLy , mFeedbackLy , mAboutLy , mLoginLy , mAuthorizationLy ,
				 mUnAuthorizationLy	, mPushLy , mPointLy ,mAccountLy;
	TextView mAccount , mBalance , mPoint , mDuihuan;
	/**
	 * Last balance fetch start time read back from LogicSetting, in milliseconds.
	 */
	long mTaskApartTime= 0;
	/**
	 * Minimum gap in milliseconds between two balance fetches.
	 */
	final long shouldApartTime = 3000;
	long nowTime = 0;
	boolean isFirst = true;
	
	/**
	 * Requires setContentView to have run, or every lookup returns null.
	 */
	public void initUi() {
		mMoreLy          = findViewById(R.id.update_more_ly);
		mChargeLy        = findViewById(R.id.update_charge_ly);
		mBalanceLy       = findViewById(R.id.update_balance_ly);
		mModifyPwdLy     = findViewById(R.id.update_pwd_ly);
		mUpdateLy        = findViewById(R.id.update_update_ly);
		mFeedbackLy      = findViewById(R.id.update_feedback_ly);
		mAboutLy         = findViewById(R.id.update_about_ly);
		mLoginLy         = findViewById(R.id.update_login_ly);
		mAuthorizationLy = findViewById(R.id.update_user_center_ly);
		mUnAuthorizationLy = findViewById(R.id.update_authorization_ly);
		mPushLy = findViewById(R.id.update_push_ly);
		mPointLy = findViewById(R.id.update_point_ly);
		mAccountLy = findViewById(R.id.update_account_ly);
		
		mAccount = findViewById(R.id.update_account);
		mBalance = findViewById(R.id.update_balance);
		mPoint = findViewById(R.id.update_point);
		mDuihuan = findViewById(R.id.update_user_duihuanbi);
		
		// The points row is shown only when the config string is exactly "true"; any other value
		// hides it.
		if(Strings.equals("true",getString(R.string.config_gouwubi_exchange))){
			mPointLy.setVisibility(View.VISIBLE);
		}else{
			mPointLy.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUi looks up its views.
		setContentView(R.layout.activity_setting_liminbao);
		initUi();
		listener();
		refreshInfo();
		registerWXAPI();
	}

	private void registerWXAPI() {
		// The third argument asks the SDK to check the app signature; msgApi is only read in click
		// handlers and testWx, after this has run.
		msgApi= WXAPIFactory.createWXAPI(Runtimes.getContext(), "YOUR_WECHAT_APP_ID", true);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: stored 10000, now 12500 gives a gap of 2500, not over 3000, so no fetch; at
		// 13001 the fetch starts and 13001 is stored.
		mTaskApartTime = LogicSetting.getTaskApartTime();
		nowTime = System.currentTimeMillis();
		if(nowTime - mTaskApartTime > shouldApartTime){
			startBalanceTask();
			// The time is saved when the task starts, not when it succeeds, so a failed fetch
			// still blocks retries for 3000 ms.
			LogicSetting.setTaskApartTime(nowTime);
		}
		// Shows the database values at once; a successful fetch calls refreshInfo again with fresh
		// data.
		refreshInfo();
		
	}
	/** 金额查询 task	 */
	UserGetTask balanceTask = null;
	/**
	 * When not logged in, opens login and closes this screen instead of fetching. Otherwise it
	 * runs UserGetTask without a network error dialog.
	 */
	private void startBalanceTask() {
		if(N2D_User.isNoLogin(this)){
			N2D_User.login(this);
			finish();
		}else{
			balanceTask = (UserGetTask) new UserGetTask(this, false)
				.setShowDialogWhenNetError(false).execute(new UserGetTask.NetListener() {
					@Override
					public void onError(String code, String title, String msg) {
						System.out.println("code = "+code+", msg = "+msg);
					}
					@Override
					public void onCancelled() {
						// On cancel, shows a toast and redraws from the database.
						D.t(mContext, getString(R.string.balance_cancel));
						refreshInfo();
					}
					@Override
					public void onSuccess() {
						D.i("onSuccess() ---> balanceTask ");
						refreshInfo();
						if("true".equals(mContext.getString(R.string.config_purchaseCharge))) {
						}
						
						
					}
				});
		}
		
	}
	/***
	 * 显示数据库中保存的账户信息；未登录时清空显示
	 * */
	N2D_User user = null;
	/**
	 * Whether to show values depends only on the uid in LogicSetting, not on the user record. An
	 * empty uid clears account, balance and points, while mDuihuan is never touched here.
	 */
	private void refreshInfo() {
		N2D_User user = N2D_User.getFromDB();
		String phone = user.getPhone();
		String id = LogicSetting.getUid();
		String mAmount= user.getBalance();
		String mScore= LogicSetting.getGouWuBi();
		
		if(id.length()==0){
			mAccount.setText("");
			mBalance.setText("");
			mPoint.setText("");
		}else{
			mAccount.setText(phone);
			mBalance.setText(mAmount);
			mPoint.setText(mScore);
		}
	}
	
	// 微信授权登录
	private IWXAPI msgApi;
	
	/**
	 * Shares a webpage card to a single chat. The thumbnail comes from the launcher icon and is
	 * sent only if its bytes fit in 32 * 1024 = 32768.
	 */
	void testWx(){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://download.example";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "盛泰宝";
		msg.description = "最好的通话软件";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
		if (thumb == null) {
			Toast.makeText(Runtimes.getContext(), "图片为空",Toast.LENGTH_LONG).show();
		}
			else{
			msg.thumbData = Util.bmpToByteArray(thumb, true);// 设置缩略图
			// Over the limit, a toast is shown and nothing is sent.
			if (msg.thumbData.length> (1024 * 32)) {
				Toast.makeText(Runtimes.getContext(), "图片大于32k",Toast.LENGTH_LONG).show();
				} else {
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;// 发送到聊天界面
					// sendReq only reports whether the request was handed to the SDK; the log line
					// reflects that result.
					if (msgApi.sendReq(req)) {
						Log.i("see", "分享成功");
					} else {
						Log.i("see", "分享失败");
					}

				}
			}
		}
	/**
	 * Makes a per-request id: "webpage" plus the current millis, e.g. "webpage12345"; a null type
	 * yields the millis alone.
	 */
	private String buildTransaction(final String type) {
		return(type == null) ? String.valueOf(System.currentTimeMillis()) :type + System.currentTimeMillis();
	}
	
	/**
	 * Wires each row's click; many rows just open an activity through startIntent.
	 */
	private void listener() {

		// more
		mMoreLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingLMBActivity.this, AutoAnswerActivity.class);
			}
		});

		// 为用户充值
		mChargeLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingLMBActivity.this, ChargeEntryActivity.class);
			}
		});

		// 余额查询
		mBalanceLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingLMBActivity.this, BalanceActivity.class);
			}
		});
		
		
		// 用户中心-授权登录
		mAuthorizationLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "1" means authorization succeeded before; a non-empty home URL is taken as not
				// expired. Both cases open the shop, and any other case sends a new auth request.
				String isAuth =LogicSetting.isAuthorizeted();
				String shop_url =LogicSetting.getHome_url();
				if(Strings.equals("1", isAuth)){//授权成功过
					if(Strings.notEmpty(shop_url)){//授权没有过期
						user = N2D_User.getFromDB();
						String shopUrl=shop_url;
						// Picks the separator by whether a query already exists: "h/s" becomes
						// "h/s?mobile=...", and "h/s?a=1" becomes "h/s?a=1&mobile=...". Phone,
						// channel and uid follow.
						shopUrl+=(shopUrl.contains("?")?"&":"?")+"mobile="+user.getPhone()+
								"&tag="+EtBuildConfig.CHANNEL+
								"&uid="+LogicSetting.getUid();
						
						Log.i("see", "地址是"+shopUrl);
						
						Intent shopIt=new Intent(SettingLMBActivity.this,WebShowActivity.class);
						Bundle shopBd=new Bundle();
						shopBd.putString("WEB_URL", shopUrl);
						shopBd.putString("WEB_TITLE", getString(R.string.found_shop));
						shopBd.putString("ISSHOP", "fromShop");
						shopIt.putExtras(shopBd);
						startActivity(shopIt);
					}else{//授权过期
						// Records this screen as the origin of the auth request before sending it,
						// the same as in the not-authorized branch.
						LogicSetting.setFrom_author("setting");
						Toast.makeText(mContext, "验证已过期，请重新授权", Toast.LENGTH_LONG).show();
						Log.i("see", "使用授权登录");
							// Requests an auth code with user info scope through the API made in
							// registerWXAPI.
							SendAuth.Req req = new SendAuth.Req();
					        req.scope = "snsapi_userinfo";
					        req.state = "wechat_sdk_demo_test";
					        msgApi.sendReq(req);
					}
				}else{//未授权
					LogicSetting.setFrom_author("setting");
					Log.i("see", "使用授权登录");
					SendAuth.Req req = new SendAuth.Req();
			        req.scope = "snsapi_userinfo";
			        req.state = "wechat_sdk_demo_test";
			        msgApi.sendReq(req);
				}
			}
		});
		
		
		// 用户中心-取消授权登录
				mUnAuthorizationLy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startIntent(SettingLMBActivity.this, AuthorizationActivity.class);	
					}
				});
		
				// 通知
				mPushLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startIntent(SettingLMBActivity.this, PushSettingActivity.class);
					}
				});
		
		// 更改密码
		mModifyPwdLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingLMBActivity.this, ResetPwdActivity.class);
			}
		});
		// 检查更新
		mUpdateLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the update check; the result is handled in handleForceUpdate.
				startUpdataTask();
			}
		});

		
		// 反馈
		mFeedbackLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingLMBActivity.this, FeedbackActivity.class);
			}
		});
		// 关于
		mAboutLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingLMBActivity.this, AboutUsActivity.class);
			}
		});

		// 登出
		mLoginLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Asks for confirmation first; cancel does nothing.
				 Et.QDialog.show(0,
							new MyDialog( mContext )
							.setTitle("提示")
							.setMessage("将为您清除账户信息并退出应用")
							.createConfirmDialog(
									 new MyDialog.ConfirmListener() {
										@Override
										public void ok() {
											// Clears login state: the uid becomes empty, so
											// refreshInfo shows blanks and later checks see no
											// login. Authorization is set to "2", so the auth row
											// sends a new request.
											LogicSetting.setQuiteStatus("1");
											LogicSetting.setAuthorizeted("2");
											LogicSetting.setUid("");
											LogicSetting.setNewMsgCou("0");
											// The process then exits outright, so no later
											// lifecycle code on this screen runs.
											finish();
											System.exit(0);
										}
									}
									, new  MyDialog.CancelListener() {
											@Override
											public void cancel() {
												
											}
									}
						));

			};
		});
		
		//积分处理
		mPointLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only reachable when the points row was made visible in initUi.
				Intent intent = new Intent(SettingLMBActivity.this, GouWuBiExchangeActivity.class);
				startActivity(intent);
			}
		});
		
		mAccountLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the same screen as the balance row.
				Intent intent = new Intent(SettingLMBActivity.this, BalanceActivity.class);
				startActivity(intent);
			}
		});
	};

	

	/**
	 * 中转界面，简化 Intent的构造
	 */
	void startIntent(Context fromCtx, Class<?> toCtx) {
		// Always launches from this activity, whatever fromCtx is.
		Intent intent = new Intent(fromCtx, toCtx);
		startActivity(intent);
	}

	AppUpdateTask mUpdateTask = null;
	String mReason = "";
	/**
	 * Server errors show an info dialog with the server's title and message; a cancel shows a
	 * toast; success passes to handleForceUpdate.
	 */
	protected void startUpdataTask() {

		mUpdateTask = (AppUpdateTask) new AppUpdateTask(this)
				.execute(new AppUpdateTask.NetListener() {
					@Override
					public void onError(String code, String title, String msg) {
						
						Et.QDialog.show(0,
								  new MyDialog(SettingLMBActivity.this)
								.setTitle(title)
								.setMessage(msg)
								.createInfoDialog());
					}
					@Override
					public void onCancelled() {
						D.t(SettingLMBActivity.this, getString(R.string.balance_cancel));
					}
					@Override
					public void onSuccess() {
						handleForceUpdate();
						
					}
				});
	}
		
		

	
	/**
	 * Reads the hint and URL from LogicSetting after the update task ends. Both branches open
	 * UpdateActivity with INFO and URL extras; an empty URL extra means no download.
	 */
	protected void handleForceUpdate() {

		String reason = LogicSetting.getAppHint();
		String url = LogicSetting.getAppUrl();
		D.i("handleForceUpdate== "+url);
		if (!url.contains("http")) {
			// 没有下载地址：当前版本不需要更新
			if(Strings.notEmpty(reason)){
				// The hint, or the current-version text if there is no hint, becomes INFO.
				mReason = reason;
			}else{
				mReason = getString(R.string.update_now_version);
			}

			Intent resultIntent = new Intent(this, UpdateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("INFO", mReason);
			bundle.putString("URL", "");
			resultIntent.putExtras(bundle);
			startActivity(resultIntent);

		} else {

			if(Strings.notEmpty(reason)){
				mReason = reason;
			}else{
				mReason = getString(R.string.update_fetching_version);
			}
			// INFO here is the hint, or the more_ver text when it is empty, not mReason.
			String msg = LogicSetting.getAppHint();
			if(Strings.isEmpty(msg))
				msg = getString(R.string.more_ver);

			url = LogicSetting.getAppUrl();

			Intent resultIntent = new Intent(this, UpdateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("INFO", msg);
			bundle.putString("URL", url);
			resultIntent.putExtras(bundle);
			startActivity(resultIntent);

		}

	}


	
}
