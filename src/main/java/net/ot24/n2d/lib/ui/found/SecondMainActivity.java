/*
 * Hosts the app's main tabbed screen: a dial tab and a setting tab, each backed by an activity run
 * through the local activity manager, with a bottom bar of dial and contact buttons shown only
 * while the dial tab is current. onCreate builds the views and tabs, then routes the launching
 * intent through parseIntent. It also handles a merchant deep link and clears cached banners when
 * the stored app version changes. Later intents reach the same routing through onNewIntent.
 * onResume registers push and subscribes stored topics, and a broadcast receiver registered
 * between onStart and onStop switches to the setting tab on request.
 */
package net.ot24.n2d.lib.ui.found;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.db.Settings;
import net.ot24.et.logic.call.voip.EtVoip;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.BannerAd;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.et.logic.entity.PushItem;
import net.ot24.et.logic.entity.Tips;
import net.ot24.et.logic.task.LoginAutoTask;
import net.ot24.et.ui.base.BaseActivityGroup;
import net.ot24.et.ui.base.EtIntent;
import net.ot24.et.ui.base.EtUiMar;
import net.ot24.et.ui.dialog.MyDialog;
import net.ot24.et.utils.D;
import net.ot24.et.utils.Runtimes;
import net.ot24.et.utils.Strings;
import net.ot24.n2d.lib.MyApplication;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.base.WebMessage;
import net.ot24.n2d.lib.ui.call.DialActivity;
import net.ot24.n2d.lib.ui.found.message.MessageActivity;
import net.ot24.n2d.lib.ui.login.LoginActivity;
import net.ot24.n2d.lib.ui.publicinterface.MainActivityPublicInterface;
import net.ot24.n2d.lib.ui.setting.SettingLMBActivity;
import net.ot24.n2d.lib.ui.util.WxUtil;
import net.ot24.n2d.lib.ui.view.MainSlideHost;

/**
 * Tab activities reach this host through MainActivityPublicInterface to switch tabs, change the
 * dial tab icon and show or hide the bottom dial/contact buttons.
 */
public class SecondMainActivity extends BaseActivityGroup implements MainActivityPublicInterface {
	/**
	 * Broadcast action that MainStatusReceiver answers by selecting the SETTING tab.
	 */
	public static final String CHANGE_TO_SETTING = "change.setting";
	/**
	 * Registered in MainStatusReceiver's filter alongside CHANGE_TO_SETTING; onReceive acts only
	 * on CHANGE_TO_SETTING.
	 */
	public static final String REG_SUCCESS="reg.success";




	public static boolean isUpdateCheck = true;


	/**
	 * Static "0"/"1" flag. WXStatusCheck sets it to "1" before showing the authorization dialog,
	 * so the dialog appears at most once while the process keeps this value.
	 */
	public static String WXLoginTip ="0";
	Intent intent;
	LinearLayout mBottomLyt;
	RelativeLayout mDial;
	/**
	 * Assigned in initUi and again in every addTab call; all tab switching in this class goes
	 * through it.
	 */
	public MainSlideHost mTabHost;
	ImageView mDialIcon;
	ImageView mIcon;
	TextView mTitle;

	public N2D_User mUser;

	public boolean isCustomer = true;

	/**
	 * Stays "0" until onResume finds at least one stored push topic and subscribes it. After that,
	 * later resumes skip push registration; with no topics, registration repeats on every resume.
	 */
	private String pushSwitch = "0";
	String bannerTip = "";
	private List<PushItem> pushAlias;
	/**
	 * Global push switch read from LogicSetting in onResume; "0" means the switch is on.
	 */
	String mPushSwitch = "0";
	String mId = "";
	String quiteStatus = "";
	String hasId = "";


	/**
	 * Created with the activity, registered in onStart and unregistered in onStop.
	 */
	MainStatusReceiver mReceiver = new MainStatusReceiver();
	private TextView newMsg;
	N2D_User user  =null;

	/**
	 * Uses findViewById, so it must run after setContentView and before setupTabs, which relies on
	 * mTabHost.
	 */
	public void initUi() {
		mTabHost = findViewById(android.R.id.tabhost);
		mBottomLyt = findViewById(R.id.main_bottom_layout);
		mDial = findViewById(R.id.main_bottom_dial);
		mIcon = findViewById(R.id.main_tab_icon);
		mTitle = findViewById(R.id.main_tab_title);
		mDialIcon = findViewById(R.id.main_bottom_dial_icon);
	};

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Set only by registerWXAPI; WXLogin sends its request through it.
	 */
	private IWXAPI msgApi; // 微信接口

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before setContentView so the VoIP layer sees the activity first.
		EtVoip.mainActivityOnCreate(this);
		setContentView(R.layout.activity_main);
		initUi();
		// Adds the tabs; must come after initUi, and before the routing call below, which selects
		// tabs by tag.
		setupTabs();
		Et.Lazy.mainOnCreate(mContext);

		// Routes the launching intent's "what" extra the same way as later intents.
		onNewIntent(getIntent());
		intent = getIntent();

		// 通过链接打开商户页面
		String mDate = intent.getDataString();
		if (Strings.notEmpty(mDate) && mDate.startsWith("EJump://qrl/merchant/info/")) {
			mDate = mDate.replaceAll("EJump://qrl/merchant/info/", "");
			if (Strings.notEmpty(mDate)) {
				if (mDate.startsWith("http:")) {
					String mUid = LogicSetting.getUid();
					Intent in = new Intent(this, WebMessage.class);
					in.putExtra("url", mDate+"&userId="+mUid+"&check=false");
					startActivity(in);
				}
			}
		}

		// Clears banners and writes the logo file when the stored version differs.
		listenVer();

		LogicSetting.setCallNoNetCalling(true);
	}

	private void registerWXAPI() {
		msgApi = WxUtil.instance(getApplicationContext());
	}

	/**
	 * Unless the stored flag equals "61", deletes every contact holding either of two fixed
	 * numbers, then stores "6" in that flag and turns the no-network calling setting off.
	 */
	private void addServiceNum() {
		String hasNewding = LogicSetting.isAddContactNewding();
		if (!Strings.equals("61", hasNewding)) {
			// 删除通讯录中已存在的客服号码联系人
			String NewdingPhone = "000-55501234";
			ContentResolver cr = this.getContentResolver();
			// The selection compares the phone data column to the quoted number literal; all
			// columns are returned.
			Cursor cur = cr
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.DATA1 + "=" + "'" + NewdingPhone + "'",
							null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					// Each row has its own try, so one failed delete does not stop the loop.
					try {
						String lookupKey = cur.getString(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
						Uri uri = Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_LOOKUP_URI,
								lookupKey);
						// Deleting through the lookup URI removes the whole aggregated contact,
						// not just the matching phone row.
						cr.delete(uri, null, null);
					} catch (Exception e) {
						System.out.println(e.getStackTrace());
					}
				}
				cur.close();
			}

			// Same deletion pass for the second number.
			String NewdingPhone1 = "15500000000";
			ContentResolver cr1 = this.getContentResolver();
			Cursor cur1 = cr1
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.DATA1 + "=" + "'" + NewdingPhone1 + "'",
							null, null);
			if (cur1 != null) {
				while (cur1.moveToNext()) {
					try {
						String lookupKey = cur1.getString(cur1
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
						Uri uri = Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_LOOKUP_URI,
								lookupKey);
						cr1.delete(uri, null, null);
					} catch (Exception e) {
						System.out.println(e.getStackTrace());
					}
				}
				cur1.close();
			}
			LogicSetting.setAddContactNewding("6");
			LogicSetting.setCallNoNetCalling(false);
		}
	}

	/**
	 * Returns true at once if any Data row already has this given name. Otherwise it creates a raw
	 * contact, adds a row for each non-empty field plus the launcher icon as photo, and returns
	 * true. Any exception returns false, and rows already inserted are kept.
	 */
	public boolean insert(String given_name, String mobile_number,
			String mobile2_number, String work_number, String work_email,
			String work_website, String im_qq) {
		// Uses the context from Runtimes rather than this activity.
		Cursor cursor = Runtimes
				.getContext()
				.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI, null,
						StructuredName.GIVEN_NAME + " = ?",
						new String[] { String.valueOf(given_name) }, null);
		try {

			// Any existing given-name match, even on another contact, counts as already inserted.
			if (cursor.getCount() > 0) {
				return true;
			}

			ContentValues values = new ContentValues();
			// Inserting empty values creates a bare raw contact; its id is parsed from the
			// returned URI and ties every later data row to it.
			Uri rawContactUri = Runtimes.getContext().getContentResolver()
					.insert(RawContacts.CONTENT_URI, values); // 插入一个空的contact
			long rawContactId = ContentUris.parseId(rawContactUri); // 获得contact id

			// 名字&&联系人id
			if (Strings.notEmpty(given_name)) {
				// The same ContentValues is reused for every row, so clearing it keeps one row's
				// columns out of the next.
				values.clear();
				values.put(
						StructuredName.RAW_CONTACT_ID,
						rawContactId); // 向contact加入name
				values.put(
						Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE); // Mimetype定义了数据的类型
				values.put(
						StructuredName.GIVEN_NAME,
						given_name);
				Runtimes.getContext().getContentResolver()
						.insert(Data.CONTENT_URI, values);
			}

			// 手机电话
			if (Strings.notEmpty(mobile_number)) {
				values.clear();
				values.put(
						Phone.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				values.put(
						Phone.NUMBER,
						mobile_number);
				values.put(
						Phone.TYPE,
						Phone.TYPE_MOBILE);
				Runtimes.getContext().getContentResolver()
						.insert(Data.CONTENT_URI, values);
			}

			// 固话
			if (Strings.notEmpty(work_number)) {
				values.clear();
				values.put(
						Phone.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				values.put(
						Phone.NUMBER,
						work_number);
				values.put(
						Phone.TYPE,
						Phone.TYPE_WORK);
				Runtimes.getContext().getContentResolver()
						.insert(Data.CONTENT_URI, values);
			}
			// 手机电话
			 if (Strings.notEmpty(mobile2_number)) {
			 values.clear();
			 values.put(
			 Phone.RAW_CONTACT_ID,
			 rawContactId);
			 values.put(
			 Data.MIMETYPE,
			 Phone.CONTENT_ITEM_TYPE);
			 values.put(
			 Phone.NUMBER,
			 mobile2_number);
			 values.put(
			 Phone.TYPE,
			 Phone.TYPE_MOBILE);
			 Runtimes.getContext().getContentResolver()
			 .insert(Data.CONTENT_URI, values);
			 }
			 
			// 邮箱
			if (Strings.notEmpty(work_email)) {
				values.clear();
				values.put(
						ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Email.DATA,
						work_email);
				values.put(
						ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				Runtimes.getContext().getContentResolver()
						.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}

			// 主页
			if (Strings.notEmpty(work_website)) {
				values.clear();
				values.put(
						ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Website.URL,
						work_website);
				values.put(
						ContactsContract.CommonDataKinds.Website.TYPE,
						ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
				Runtimes.getContext().getContentResolver()
						.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}

			// QQ
			if (Strings.notEmpty(im_qq)) {
				values.clear();
				values.put(
						ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Im.DATA,
						im_qq);
				values.put(
						ContactsContract.CommonDataKinds.Im.PROTOCOL,
						ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
				Runtimes.getContext().getContentResolver()
						.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);

			}

			// 联系人头像
			Bitmap sourceBitmap = BitmapFactory.decodeResource(Runtimes
					.getContext().getResources(), R.drawable.ic_launcher);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the bytes.
			sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] avatar = os.toByteArray();
			values.clear();
			values.put(
					StructuredName.RAW_CONTACT_ID,
					rawContactId);
			values.put(
					Data.MIMETYPE,
					Photo.CONTENT_ITEM_TYPE);
			values.put(
					Photo.PHOTO,
					avatar);
			Runtimes.getContext().getContentResolver()
					.insert(Data.CONTENT_URI, values);

			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Runs on every path, including the early return true, so the cursor is always closed.
			cursor.close();
		}
	}

	// 检查内部版本，版本变化时清除广告并生成应用图标文件
	private void listenVer() {
		String nextVer = LogicSetting.getNextAppVer();
		String onlineVer = LogicSetting.getLastAppVer();
		if (Strings.notEquals(nextVer, onlineVer)) {
			LogicSetting.setNextAppVer(onlineVer);
			// Resetting the banner version together with deleting every BannerAd row makes banners
			// load again from scratch.
			LogicSetting.setBannerVer("0.0.0");// 版本刚更新或者第一次运行，则删除所有
			Et.DB.deleteByWhere(BannerAd.class, null);
			// New ARGB_8888 bitmaps start fully transparent, so the 800x600 file holds the
			// launcher icon at the top-left corner and transparency elsewhere.
			Bitmap bitmap = Bitmap.createBitmap(800, 600,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Bitmap bmps = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			canvas.drawBitmap(bmps, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();

			try {

				// Writes to app_logo.png in the app's private files directory, replacing any
				// earlier file.
				FileOutputStream fos = new FileOutputStream(mContext.getFilesDir()
						.getAbsolutePath()
						+ File.separator + "app_logo.png");
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		// The VoIP hook runs before super.onResume, the same order as in onCreate.
		EtVoip.mainActivityOnResume();
		super.onResume();

		if (Strings.equals("0", pushSwitch)) {// 尚未订阅推送频道
			// 统一注册小米推送 (1)注册推送
			MiPushClient.registerPush(this,
					MyApplication.APP_ID,
					MyApplication.APP_KEY);
			
			 // Sets the fixed alias "alias1" on this device.
			 MiPushClient.setAlias(this, "alias1", null);
			// 推送总开关
			mPushSwitch = LogicSetting.getPushSwitch();
			if (Strings.equals("0", mPushSwitch)) {// 开关打开
				// 当前首页所有存储的通道alias
				pushAlias = Et.DB.findAllByWhere(PushItem.class, null);
				if (pushAlias != null) {// 如果有通道数据需要订阅，否则未订阅任何主题
					if (pushAlias.size() != 0) {
						// 标示已经表订阅的频道
						pushSwitch = "1";
						// 订阅主题
						for (int i = 0; i < pushAlias.size(); i++) {
							// Subscribes each item's team string as a push topic.
							MiPushClient.subscribe(this, pushAlias.get(i)
									.getTeam(), null);
						}
					}
				}
			}
		}
	}
	
	private void WXStatusCheck(){
		// 判断客户1:是否通过授权登陆也是登陆; 2:是否通过授权
		hasId = LogicSetting.getUid();
		String isAuth = LogicSetting.isAuthorizeted();
		// 如果有id登陆的并未授权
		if (Strings.notEmpty(hasId) && Strings.notEquals("1", isAuth) && Strings.equals("0", WXLoginTip)) {
			WXLoginTip = "1";
			Et.QDialog
					.show(0,
							new MyDialog(this)
									.setTitle("重要提示")
									.setMessage("完成微信授权后就可以正常使用商城!")
									.setCancelable(false)
									.createInfoDialog(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											WXLogin();
										}
									}));
		}
	}
	
	// 授权登陆
	 
	protected void WXLogin() {
		// Records "main" as where authorization started before the request is sent.
		LogicSetting.setFrom_author("main");
		Log.i("see", "使用授权登录");
		final SendAuth.Req req = new SendAuth.Req();
		// Asks WeChat for user-info scope; msgApi must already have been set by registerWXAPI.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		msgApi.sendReq(req);
	}


	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntent(intent);
	}

	private void parseIntent(Intent intent) {
		// A missing extra gives null, which matches no branch and leaves the current tab.
		String what = intent.getStringExtra("what");
		D.i(what);
		// "1" is the value put in by getMissCallIntent: show the dial tab and clear the
		// missed-call notifications.
		if ("1".equals(what)) {
			mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.DIAL
					.name());
			cancelMissCallNotify(getMissCallIds());
		} else if ("dial".equals(what)) {
			mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.DIAL
					.name());
		} else if ("contact".equals(what)) {
			mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.CONTACT
					.name());
		} else if ("setting".equals(what)) {
			mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.SETTING
					.name());
		} else if ("message".equals(what)) {
			// "message" selects the CONTACT tag and opens MessageActivity unless it is already
			// showing, so no duplicate is stacked.
			mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.CONTACT
					.name());
			if (!Et.UiMar.isShowing(Et.UiMar.get(MessageActivity.class))) {
				Intent in = new Intent(this, MessageActivity.class);
				startActivity(in);
			}
		} else if ("system.brower".equals(what)) {
			// Opens the given url and title in WebMessage over the SETTING tab.
			String url = intent.getStringExtra("weburl");
			String title = intent.getStringExtra("title");
			mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.SETTING
					.name());
			Intent in = new Intent(this, WebMessage.class);
			in.putExtra("url", url);
			in.putExtra("title", title);
			startActivity(in);
		} else if ("activity.prefer".equals(what)) {
			// 不做处理
		} else if ("activity.pay".equals(what)) {
			mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.RECHARGE
					.name());
		} else if ("activity.persional".equals(what)) {
			mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.SETTING
					.name());
		}

	}

	/**
	 * Builds the intent parseIntent treats as a missed-call tap.
	 */
	public static Intent getMissCallIntent(Context context) {
		Intent intent = new Intent(context, SecondMainActivity.class);
		intent.putExtra("what", "1");
		return intent;
	}

	/**
	 * Example: "12;15" gives ["12","15"]. An empty setting gives [""], which parses to nothing and
	 * is skipped.
	 */
	private String[] getMissCallIds() {
		String str = Settings.getString("missCallIds", "");
		String[] array=str.split(";");
		D.i(array.length);
		return array;
	}

	private void cancelMissCallNotify(String[] ids) {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);

		// Ids that are not integers are logged and skipped, so one bad entry does not stop the
		// rest.
		for (String id : ids) {
			try {
				int i = Integer.parseInt(id);
				notificationManager.cancel(i);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Cleared after cancelling, so the same ids are not cancelled twice.
		Settings.putString("missCallIds", "");
	}

	@Override
	protected void onDestroy() {
		// Teardown runs before super.onDestroy, matching the set-up order in onCreate.
		EtVoip.mainActivityOnDestory();

		Et.Log.mainOnDestory();
		Et.Lazy.mainOnDestory(mContext);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, so the receiver is live only while the activity is started.
		mReceiver.register();
	}

	@Override
	protected void onStop() {
		if (mReceiver != null) {
			mReceiver.unRegister();
		}
		super.onStop();
	}

	/** 自动登陆 **/
	private void handleLoginAuto() {
		// This local shadows the field of the same name. "1" sends the user to login with the
		// stored account's phone.
		String quiteStatus = LogicSetting.getQuiteStatus();
		if (Strings.equals("1", quiteStatus)) {
			user = N2D_User.getFromDB();

			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("ACCOUNT", user.getPhone());
			startActivity(i);

		} else {
			// 如果没有获取到用户id
			String mUid = LogicSetting.getUid();
			// A uid that is empty or shorter than two characters counts as no login, so
			// LoginActivity opens without a back button.
			if (Strings.isEmpty(mUid) || mUid.length() < 2) {
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("hide_back", "hide_back");
				startActivity(i);
			}
			else {
				String isExit = LogicSetting.getIdExit();
				// A stored "false" skips auto-login once and resets the flag to "true", so the
				// next call checks again.
				if (Strings.equals("false", isExit)) {// 标志为false时本次不检测自动登录
					// 更改此标志值，下次继续检测是否自动登录
					LogicSetting.setIdExit("true");
				}
				// 如果已经有用户ID
				else {
					// Auto-login runs with no dialog for network errors; only server errors reach
					// the handler below.
					LoginAutoTask task = (LoginAutoTask) new LoginAutoTask(
							this).setShowDialogWhenNetError(false).execute(
							new LoginAutoTask.NetListener() {

								@Override
								public void onSuccess(String msg) {
								}

								@Override
								public void onError(String code, String title,
										String msg) {
									// Codes 301 and 302 clear the stored uid and show the server
									// message with a button that opens LoginActivity.
									if (Strings.equals("301", code)) {
										LogicSetting.setUid("");
										Et.QDialog
												.show(0,
														new MyDialog(
																SecondMainActivity.this)
																.setTitle(title)
																.setMessage(msg)
																.createInfoDialog(
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				Intent intent = new Intent(
																						SecondMainActivity.this,
																						LoginActivity.class);
																				startActivity(intent);
																			}
																		}));
									} else if (Strings.equals("302", code)) {
										LogicSetting.setUid("");
										Et.QDialog
												.show(0,
														new MyDialog(
																SecondMainActivity.this)
																.setTitle(title)
																.setMessage(msg)
																.createInfoDialog(
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				Intent intent = new Intent(
																						SecondMainActivity.this,
																						LoginActivity.class);
																				startActivity(intent);
																			}
																		}));
									} else {
										// Any other code shows the message with a button that does
										// nothing.
										Et.QDialog
												.show(0,
														new MyDialog(
																SecondMainActivity.this)
																.setTitle(title)
																.setMessage(msg)
																.createInfoDialog(
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																			}
																		}));
									}

								}

								@Override
								public void onCancelled() {

								}
							});
				}
			}
		}
	}

	/**
	 * Adds DIAL first, so it is tab widget child 0, which changeDialIcon and the tab listener rely
	 * on.
	 */
	void setupTabs() {
		mTabHost.setup(this.getLocalActivityManager());
		addTab(MainActivityPublicInterface.TabName.DIAL.name(),
				getString(R.string.main_tab_item_call),
				R.drawable.arrow_down, DialActivity.class);
		addTab(MainActivityPublicInterface.TabName.SETTING.name(),
				getString(R.string.main_tab_item_setting),
				R.drawable.main_tab_item_setting, SettingLMBActivity.class);
		mTabHost.setCurrentTabByTag(MainActivityPublicInterface.TabName.DIAL
				.name());

		// On leaving DIAL, restores child 0's indicator to the plain dial icon and text and hides
		// the bottom bar.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// 如果不是Dial,则直接隐藏按钮
				if (!tabId.equals(MainActivityPublicInterface.TabName.DIAL
						.name())) {
					// 如果改变tab则恢复拨号图标和文字
					TextView title = mTabHost.getTabWidget()
							.getChildAt(0).findViewById(R.id.main_tab_title);
					ImageView icon = mTabHost.getTabWidget()
							.getChildAt(0).findViewById(R.id.main_tab_icon);
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.main_tab_item_dial_src));
					title.setText(getString(R.string.main_tab_item_call));
					mBottomLyt.setVisibility(View.INVISIBLE);

				}
			}
		});
	}

    /**
     * Builds a tab whose indicator is an inflated layout and whose content is an EtIntent for the
     * given class, started through the local activity manager.
     */
    void addTab(String tabLabel, String textId, int drawableId, Class<?> c) {
		mTabHost = findViewById(android.R.id.tabhost);
		Intent intent = new EtIntent(this, c);
		TabHost.TabSpec spec = mTabHost.newTabSpec(tabLabel);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.view_main_tab_indicator, null);
		TextView title = tabIndicator
				.findViewById(R.id.main_tab_title);
		title.setText(textId);

		ImageView icon = tabIndicator
				.findViewById(R.id.main_tab_icon);
		icon.setImageResource(drawableId);

		// 未读信息
		TextView msg = tabIndicator
				.findViewById(R.id.simpl_main_msg_new);

		if (msg != null) {
			// The unread badge is set up only for a tab whose text equals "发现".
			if (Strings.equals("发现", textId)) {
				newMsg = msg;
				String hasNewMsg = LogicSetting.getNewMsgCou();
				// "3" shows a badge reading "3". "0" passes this test because it is not empty, but
				// the check below then hides it; "" is hidden as well.
				if (Strings.notEmpty(hasNewMsg) || Strings.notEquals("0", hasNewMsg)) {
					newMsg.setVisibility(View.VISIBLE);
					newMsg.setText(hasNewMsg);
				} else {
					newMsg.setVisibility(View.GONE);
				}
				if (Strings.equals("0", hasNewMsg) || Strings.equals("", hasNewMsg)) {
					newMsg.setVisibility(View.GONE);
				}
			}
		}

		// Only the DIAL tab gets the touch listener that toggles the dial pad.
		if (tabLabel.equals(MainActivityPublicInterface.TabName.DIAL.name())) {
			setOnDialTabClickListener(tabIndicator, icon, title);
		}

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

	private void setOnDialTabClickListener(View p, ImageView icon,
			TextView title) {
		// One listener is set on the indicator, icon and title so a touch on any of them toggles
		// the pad.
		OnDialpadClickListener listener = new OnDialpadClickListener();
		p.setOnTouchListener(listener);
		icon.setOnTouchListener(listener);
		title.setOnTouchListener(listener);
	}

	/**
	 * Handles the DIAL indicator touch. It consumes ACTION_DOWN only when DIAL is already current;
	 * otherwise it returns false so the TabHost switches tabs as usual.
	 */
	class OnDialpadClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			if (mTabHost.getCurrentTabTag().equals(
					MainActivityPublicInterface.TabName.DIAL.name())) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					changeDialShowState();
					flag = true;
				}
			}
			return flag;
		}
	}

	/**
	 * Mirrors the last type given to changeDialIcon; it starts at SHOW and changes only there.
	 */
	private DialType mDialShowType = DialType.SHOW;

	/**
	 * If the dial activity exists, SHOW means the pad is up, so it is hidden along with the bottom
	 * bar; any other type shows the pad. With no dial activity, nothing happens.
	 */
	private void changeDialShowState() {
		DialActivity dialer = EtUiMar.getInstance().get(DialActivity.class);
		D.i("changeDialShowState");
		if (dialer != null) {
			if (mDialShowType != DialType.SHOW) {
				dialer.showDialPad();
				Log.i("see", "changeDialShowState  DIAL_PAD_SHOW");
			} else {
				Log.i("see", "changeDialShowState  hideDialPad");
				dialer.hideDialPad();
				mBottomLyt.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	public void changeDialIcon(DialType type) {
		mDialShowType = type;
		TextView title = mTabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.main_tab_title);
		ImageView icon = mTabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.main_tab_icon);

		switch (type) {
		case SHOW:
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_down));
			title.setText(getString(R.string.main_tab_item_hide));
			break;
		case HIDE:
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_up));
			title.setText(getString(R.string.main_tab_item_show));
			break;
		case OTHER:
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.main_tab_item_dial_src));
			title.setText(getString(R.string.main_tab_item_call));
			break;
		}
	}

	@Override
	public void setCurrentTabByTag(TabName tabName) {
		mTabHost.setCurrentTabByTag(tabName.name());
	}

	@Override
	public void showDialContactBtns() {
		// The literal "DIAL" must stay equal to TabName.DIAL.name(), or the bar never appears.
		String s = mTabHost.getCurrentTabTag();
		Log.i("see", "tab名" + s);
		// 需保持tabname 一致
		if (Strings.equals("DIAL", s)) {
			mBottomLyt.setVisibility(View.VISIBLE);
			// Click handlers are set again on each call; each set replaces the previous one.
			setupDialEvent();
			showLastItem();
		} else {
			mBottomLyt.setVisibility(View.INVISIBLE);
		}
		D.i("showDialContactBtns");
	}

	private void setupDialEvent() {
		mDial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dial tab's activity is looked up by the same tag it was added with.
				DialActivity dialActivity = (DialActivity) getLocalActivityManager()
						.getActivity(TabName.DIAL.name());
				// 检测tips的状态
				List<Tips> tips = Et.DB.findAllByWhere(Tips.class, "type like '" + "0"
						+ "'");
				Et.DB.findAllByWhere(Tips.class, "type like '" + "1" + "'");
				// 开关打开
				if (Strings.equals(LogicSetting.getTipsCallClose(), "false")) {
					if (tips == null || tips.size() == 0) {
						dialActivity.call();
					} else {
						// 依次显示所有tips，最后一个关闭后拨号
						for (int i = 0; i < tips.size(); i++) {
							final int count = tips.size();
							final int position = i + 1;
							Et.QDialog
									.show(0,
											new MyDialog(mContext)
													.setTitle(
															tips.get(i)
																	.getTitle())
													.setMessage(
															tips.get(i)
																	.getMsg())
													.setCancelButtomText(
															"不再提醒")
													.setOkButtomText("确定")
													.createConfirmDialog(
															new MyDialog.ConfirmListener() {
																@Override
																public void ok() {
																	if (count == position)// 最后一个
																		dialActivity
																				.call();
																}
															},
															new MyDialog.CancelListener() {
																@Override
																public void cancel() {
																	// "不再提醒" sets the switch to "true", so later clicks
																	// skip the tips.
																	LogicSetting
																			.setTipsCallClose("true");// 关闭总开关
																	if (count == position)// 最后一个
																		dialActivity
																				.call();
																}
															}));

						}
					}

				}
				// 如果开关关闭，不检测tips
				else {
					dialActivity.call();
				}

			}
		});

		// Hides the bottom bar, then toggles the dial pad.
		mDialIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideDialContactBtns();
				changeDialShowState();
			}
		});
	}

	/**
	 * Sets the contact item's icon and title; its click does the same as the dial icon.
	 */
	public void showLastItem() {
		mIcon.setImageResource(R.drawable.main_tab_item_contact);
		mTitle.setText(R.string.contact_title);
		View v = findViewById(R.id.main_bottom_contact);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideDialContactBtns();
				changeDialShowState();
			}
		});
	}

	/**
	 * Sets the visibility of tab widget child 3 if it exists; with fewer than four tabs nothing
	 * changes.
	 */
	private void changeLastItem(int isVisible) {

		if (mTabHost.getTabWidget().getChildAt(3) != null) {
			mTabHost.getTabWidget().getChildAt(3).setVisibility(isVisible);
			D.i("hideDialContactBtnsD.i----->" + isVisible);
		}
	}

	@Override
	public void hideDialContactBtns() {
		mBottomLyt.setVisibility(View.INVISIBLE);
		D.i("hideDialContactBtns");
	}

	/**
	 * Null while no observer is registered; the two methods below use that to register at most
	 * once.
	 */
	private ContentObserver contactObserve = null;

	public void registerContentObserver() {
		if (contactObserve == null) {
			// The Handler is bound to the calling thread's looper, so onChange runs there; each
			// change reloads contacts and refreshes the cache.
			contactObserve = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					Et.Contact.startLoad(mContext);
					Et.Contact.refreshCache();
					super.onChange(selfChange);
				}
			};
			Et.Contact.registerContentObserver(mContext, contactObserve);
		}
	}

	public void unRegisterContentObserver() {
		if (contactObserve != null) {
			Et.Contact.unRegisterContentObserver(mContext, contactObserve);
			// Reset so a later registerContentObserver creates a new observer.
			contactObserve = null;
		}
	}

	/**
	 * Inner receiver tied to this activity's lifecycle through register and unRegister.
	 */
	class MainStatusReceiver extends BroadcastReceiver {
		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(REG_SUCCESS);
			intentFilter.addAction(CHANGE_TO_SETTING);
			// Registered on the activity, so it must be unregistered before the activity stops, as
			// onStop does.
			registerReceiver(this, intentFilter);
		}

		public void unRegister() {
			unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only CHANGE_TO_SETTING changes anything; it selects the SETTING tab.
			if (action.equals(CHANGE_TO_SETTING)) {
				Log.i("see", "应用墙");
				mTabHost.setCurrentTabByTag(TabName.SETTING.name());
			}
		}
	}
}
