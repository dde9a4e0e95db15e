/*
 * An Android web-view screen that loads a fixed news page, decides how each clicked link is
 * opened, and exposes two JavaScript bridges to the page. The page calls weipayapp.pay or
 * app_call.sharePopup with a URL. Its query parameters are read on the handler's thread into
 * fields, then passed on to a WeChat payment request or a OnekeyShare dialog. The payment result
 * comes back through the static getMissCallIntent, which calls success or fail functions in the
 * page. The back key needs two presses within 2.5 seconds to exit, unless the app runs under one
 * named package.
 */
package net.ot24.n2d.lib.ui.found;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.ot24.et.http.ZipUtil;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.et.utils.Base64;
import net.ot24.et.utils.Runtimes;
import net.ot24.et.utils.Strings;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.base.BaseWebView;
import net.ot24.n2d.lib.ui.found.score.Util;
import net.ot24.n2d.lib.ui.found.score.WebShowActivity;
import net.ot24.n2d.lib.ui.share.OnekeyShare;
import net.ot24.n2d.lib.ui.util.UrlParameter;

/**
 * WebView
 * 
 */
public class ZiXunActivity extends BaseWebView {
	/**
	 * Intent extra keys read by getIndexUrl; WEB_URL is also the bundle key used when a link is
	 * handed to WebShowActivity.
	 */
	public final static String WEB_URL = "WEB_URL";
	public static final String WEB_TITLE = "WEB_TITLE";
	public static final String SET_TITLE = "SET_TITLE";
	public static final String NEED_SHARE = "NEED_SHARE";
	public static final String ISSHOP = "ISSHOP";

	/**
	 * Compile-time constants read by base64; with both true it zlib-compresses and then
	 * Base64-encodes its input.
	 */
	static final boolean mIsBase64 = true;
	static final boolean useZlib = true;

	/**
	 * Loaded from the database in getIndexUrl.
	 */
	N2D_User user;
	String nowUid = "";
	String type = "";
	String pack = "";
	String uri = "";
	String title="资讯";
	String showTitle="";
	
	
	//获取分享所需
	String needShare="";
	//是否是购物
	String isShop="";
	
	/** 分享所需的数据 */
	String mShareUrl="http://activity.promo.example/";
	String mShareTitle="限时活动";
	String mShareText="又来发福利啦！！各位小伙伴们火速围观吧！";
	String mShareLogoUrl="http://cdn.assets.example/_share.png";
	/**
	 * Filled by JsCallback.sharePopup from the title, content, img and url query parameters just
	 * before showShare is called.
	 */
	String enCodeImgUrl="";
	String enCodeImgContext="";
	String enCodeImgTitle="";
	String enCodeShareUrl="";
	
	/**
	 * Posting to this handler moves the work out of a JavascriptInterface call, which WebView runs
	 * on a background thread, onto the thread that created the activity.
	 */
	Handler mHandlerPay=new Handler();
	/** 微信支付所需的数据 */
	String mAppid="";
	String mPartnerid="";
	String mPrepayid="";
	String mPkg="";
	String mNoncestr="";
	String mtimestamp="";
	String mSign="";
	
	
	Handler mHandler=new Handler();
	
	
	
	/**
	 * Finishes this screen and opens SecondMainActivity with the extra what=recharge.
	 */
	protected void goChargeHandle() {
		finish();
		// 跳到充值界面
		Intent goCharge = new Intent(ZiXunActivity.this, SecondMainActivity.class);
		goCharge.putExtra("what", "recharge");
		startActivity(goCharge);
	}

	/**
	 * Stores the caller's extras in fields but always returns the fixed news URL, whatever WEB_URL
	 * held; when a uid is stored, the URL is first passed through UrlParameter.base64Encode.
	 * setResult(RESULT_OK) makes the caller receive OK when this screen closes.
	 */
	private String getIndexUrl() {
		setResult(RESULT_OK);
		// 获取传过来的参数
		Intent in = getIntent();
		uri = (String) in.getSerializableExtra(WEB_URL);
		title = (String) in.getSerializableExtra(WEB_TITLE);
		showTitle = (String) in.getSerializableExtra(SET_TITLE);
		needShare = (String) in.getSerializableExtra(NEED_SHARE);
		isShop = (String) in.getSerializableExtra(ISSHOP);
		
		user = N2D_User.getFromDB();

//       资讯界面前段服务器
			uri = "http://app.newsportal.example/?m=App&a=zixun";
			if (Strings.notEmpty(LogicSetting.getUid())) {
				uri = UrlParameter.base64Encode(uri);
			}
			return uri;
		
		
	}

	

	/**
	 * Each byte is masked with 0xFF to read it unsigned, and values below 0x10 get a leading zero,
	 * so the result is always 32 lowercase hex characters: byte 0x0A gives "0a" and byte -1 gives
	 * "ff". A null argument fails on getBytes.
	 */
	public static String md5(final String string) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	/**
	 * 参数base64编码
	 * 
	 * @param jsonReq
	 * @return
	 * @throws IOException
	 */
	public static String base64(String jsonReq) throws IOException {
		// A null input becomes the empty string before compressing; getBytes here uses the
		// platform default charset.
		if (useZlib) {
			if (jsonReq == null) {
				jsonReq = "";
			}
			byte[] b = ZipUtil.ziplib(jsonReq.getBytes());
			if (mIsBase64) {
				byte[] se = Base64.encodeToByte(b);
				jsonReq = new String(se);
			} else {
				jsonReq = new String(b, "ISO8859_1");
			}
		}
		return jsonReq;
	}


	/**
	 * The title is always set to "资讯". A right button is added only when SET_TITLE is not "close"
	 * and the config string equals "true000"; its click handler works out the share URL and
	 * content and only logs them.
	 */
	@Override
	protected void initTitle() {
		// 设置页面标题
		setTitleText("资讯");
		
		if(!Strings.equals("close", showTitle)){
			needShare=Runtimes.getContext().getString(R.string.config_need_share);
			if(Strings.equals("true000", needShare)){
				// 右侧btn
				setRightBtn("",new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// 分享
					Uri uri = Uri.parse(url);
					String mCon="";
					String mUs;
					String title=webTitle;
					if(Strings.equals("fromShop", isShop)){
						mUs=LogicSetting.getShare_url();
						Log.i("see", "fenxiang----" + webUrl);
						if(webUrl.contains("pid=")){
							mUs=mUs + (mUs.contains("?") ? "&" : "?")+"pid="+ Uri.parse(webUrl).getQueryParameter("pid");
						}else{
							mUs=LogicSetting.getShare_url();
						}
						mCon=LogicSetting.getShare_content();
					}else{
						mUs=webUrl;
					}
					Log.i("see", "fenxiang1US" + mUs + "2CON"+mCon  + "3title"+title);
					}
				});
			}
		}
	}

	@Override
	protected String intdUrl() {
		// Sets the inherited back flag before supplying the start URL from getIndexUrl.
		back=true;
		return getIndexUrl();
	}

	@Override
	protected void onUrlClick(String begin) {
	}

	@Override
	protected void loadSon() {

	}

	@Override
	protected boolean loadUrl1(String url) {
		// An intent: URI is parsed and marked browsable, and its component and selector are
		// cleared, so it resolves only through intent filters. A parse error or a missing handler
		// shows a toast instead of crashing.
		if (url.startsWith("intent")) {
			try {
				Intent intent = Intent.parseUri(url,
						Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				startActivity(intent);
			} catch (URISyntaxException | ActivityNotFoundException e) { // invalid URI or no app for it
				String tips = "您的手机不支持此应用";
				Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		} else if (url.startsWith("http")) {
			// The "http" prefix also matches https links, which open in WebShowActivity instead of
			// this view.
			Intent resultIntent = new Intent(ZiXunActivity.this,WebShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(WEB_URL, url);
			resultIntent.putExtras(bundle);
			startActivity(resultIntent);
		} else 
		{
			try {
				// Any other scheme, such as tel: or mailto:, goes to ACTION_VIEW; a failure shows
				// a toast, with its own message for mailto.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} catch (Exception exc) {
				String tips = "您的手机不支持此类型应用";
				if (url.startsWith("mailto:")) {
					tips = "您的手机无法发送邮件";
				}
				Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
			}
		}
		// Always reports the URL as handled here, so the web view itself never navigates to it.
		return true;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void beforeFirstLoadUrl() {
		// Registered before the first load so that page scripts can find window.weipayapp and
		// window.app_call from the start.
		web_base_WebView.addJavascriptInterface(new JsInterface(), "weipayapp");
		web_base_WebView.addJavascriptInterface(new JsCallback(), "app_call");
	}
	
	/**
	 * 微信分享
	 * @param flag
	 */
	private void share2weixin(int flag) {
		// Sends the configured share URL and content to a WeChat chat (WXSceneSession), using the
		// app name as title and the launcher icon as thumbnail.
		Log.i("see", "分享了？");
		
		msgApi = WXAPIFactory.createWXAPI(Runtimes.getContext(), null);
		msgApi.registerApp(getString(R.string.config_WXPay_id));
		
		String shareCon=LogicSetting.getShare_content();
		String shareUrl=LogicSetting.getShare_url();
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msgs = new WXMediaMessage(webpage);
		msgs.title = getString(R.string.app_shorcut_name);
		msgs.description = shareCon;
		
		byte[] thumb = Util.bmpToByteArray(BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_launcher), true);


		msgs.thumbData = thumb;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msgs;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		msgApi.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// A null type gives only the millisecond timestamp; for example "webpage" gives "webpage"
		// followed by the current millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	
	
/**
 * Does the same as JsInterface.pay, but is a plain public method rather than a JavaScript bridge
 * entry.
 */
public void mPay(final String url) {
	Log.i("see", "weipayapp 's2 " + url);
				mHandlerPay.post(new Runnable() {
					public void run() {
						Uri uri = Uri.parse(url);
						mAppid = uri.getQueryParameter("appid");
						mPartnerid = uri.getQueryParameter("partnerid");
						mPrepayid = uri.getQueryParameter("prepayid");
						mPkg = uri.getQueryParameter("pkg");
						mNoncestr = uri.getQueryParameter("noncestr");
						mtimestamp = uri.getQueryParameter("timestamp");
						mSign = uri.getQueryParameter("sign");
						
						mWeiXinPay(mAppid, mPartnerid, mPrepayid,mPkg, mNoncestr, mtimestamp, mSign);
					}
				});
			} 
	
	
	
	private void mWeiXinPay(String appid, String partnerid, String prepayid, String pkg, String noncestr, String timestamp, String sign){
		// A fresh API object is created and registered with config_WXPay_id on each payment; the
		// other request fields are passed through unchecked.
		msgApi = WXAPIFactory.createWXAPI(Runtimes.getContext(), null);
		msgApi.registerApp(getString(R.string.config_WXPay_id));
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		msgApi.sendReq(req);
	}
	
	
	private void showShare(String url,String shareTitle,String shareContext,String shareImg) {
		// Empty title, text and image also fall back to fixed defaults below.
		if(Strings.isEmpty(url)){
			url="http://shop.store.example/";
		}
		// ShareSDK is initialised before the OnekeyShare dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(Strings.isEmpty(shareTitle) ? "特价商品": shareTitle);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(Strings.isEmpty(shareContext) ? "商品详情" : shareContext);
		// imageUrl是图片的网络路径
		oks.setImageUrl(Strings.isEmpty(shareImg) ? "http://shop.store.example/img/logo.png" : shareImg);
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);

	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Works through the inherited static web view, so it reports to whichever page that field
	 * holds. "0" calls weipayapp_success, "-2" and "-1" call weipayapp_fail, and any other code
	 * only shows a toast without telling the page.
	 */
	public static void getMissCallIntent(String payCode) {
		Log.i("see", "payCode" + payCode);
		if (Strings.equals("0", payCode)) {
			web_base_WebView.loadUrl("javascript:weipayapp_success()");
		} else if (Strings.equals("-2", payCode)) {
			web_base_WebView.loadUrl("javascript:weipayapp_fail()");
		} else if (Strings.equals("-1", payCode)) {
			web_base_WebView.loadUrl("javascript:weipayapp_fail()");
		} else {
			Toast.makeText(Runtimes.getContext(), "取消支付", Toast.LENGTH_SHORT)
					.show();
		}
	}

	

	final class JsCallback {
		@JavascriptInterface
		public void sharePopup(final String url) {
			Log.i("webview", url);

			// Parameters missing from the URL become null and are passed on to showShare, which
			// replaces empty ones with defaults.
			mHandler.post(new Runnable() {
				public void run() {
					Uri uri = Uri.parse(url);
					enCodeImgTitle=uri.getQueryParameter("title");
					enCodeImgContext=uri.getQueryParameter("content");
					enCodeImgUrl=uri.getQueryParameter("img");
					enCodeShareUrl=uri.getQueryParameter("url");
					
					showShare(enCodeShareUrl, enCodeImgTitle, enCodeImgContext, enCodeImgUrl);
				}
			});
		}

	}

	final class JsInterface {
		@JavascriptInterface
		public void pay(final String url) {
			Log.i("see", "weipayapp 's " + url);
			mHandlerPay.post(new Runnable() {
				public void run() {
					Uri uri = Uri.parse(url);
					mAppid = uri.getQueryParameter("appid");
					mPartnerid = uri.getQueryParameter("partnerid");
					mPrepayid = uri.getQueryParameter("prepayid");
					mPkg = uri.getQueryParameter("pkg");
					mNoncestr = uri.getQueryParameter("noncestr");
					mtimestamp = uri.getQueryParameter("timestamp");
					mSign = uri.getQueryParameter("sign");
					
					mWeiXinPay(mAppid, mPartnerid, mPrepayid,mPkg, mNoncestr, mtimestamp, mSign);
				}
			});
		}

	}
	
	//微信分享所需
	private IWXAPI msgApi;
	/**
	 * Time of the last exit toast; it starts at 0, so the first back press always shows the toast.
	 */
	long backKeytime=0;
	final long TOASTLONG=2500;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is consumed here; repeats and other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event != null
				&& event.getRepeatCount() == 0) {

			if (!exitByPackName("net.ot24.et.international")) {
				exitByToast();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 通过Toast提示防止两个时间内的误操作
	 */
	private void exitByToast() {
		// For example, a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
		// (1500 ms later, not over 2500) finishes and ends the process with System.exit(0). A
		// press at 13000 ms would show the toast again.
		if (System.currentTimeMillis() - backKeytime > TOASTLONG) {
			// While the activity is finishing, no toast is shown and the stored time stays
			// unchanged.
			if (!isFinishing()) {
				Toast.makeText(this, R.string.common_exit_tip, Toast.LENGTH_SHORT).show();
				backKeytime = System.currentTimeMillis();
			}
		} else {
			finish();
			System.exit(0);
		}
	}

	private boolean exitByPackName(String packName) {

		// Under the named package, back just finishes this activity, with no toast and no process
		// exit.
		if (getApplication().getPackageName().equals(packName)) {
			finish();
			return true;
		} else {
			return false;
		}

	}
	
	
	
}
