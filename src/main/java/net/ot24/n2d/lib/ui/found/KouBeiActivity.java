/*
 * Hosts a web page in the base web screen and connects it to native WeChat pay and share features.
 * intdUrl supplies a fixed page address run through UrlParameter.base64Encode, and loadUrl1 routes
 * each link the page opens: intent URIs become browsable intents, http links open WebShowActivity,
 * and other schemes go to ACTION_VIEW. Page script reaches native code through two bridges,
 * "weipayapp" for payment and "app_call" for sharing. Both parse query parameters and post the
 * work to main-thread handlers. The payment result comes back through the static
 * getMissCallIntent, which calls script functions on the shared web view. The back key either
 * finishes the screen directly or needs a second press to exit.
 */
package net.ot24.n2d.lib.ui.found;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class KouBeiActivity extends BaseWebView {
	public static final String WEB_URL = "WEB_URL";
  public static final String WEB_TITLE = "WEB_TITLE";
  public static final String SET_TITLE = "SET_TITLE";
  public static final String NEED_SHARE = "NEED_SHARE";
  public static final String ISSHOP = "ISSHOP";

  @Override
  protected void goChargeHandle() {
      finish();
      Intent goCharge = new Intent(this, SecondMainActivity.class);
      goCharge.putExtra("what", "recharge");
      startActivity(goCharge);
  }

  String nowUid = "";
  N2D_User user;
  String type = "";
  String pack = "";
  String uri = "";
  String title = "口碑";
  String showTitle = "";
  String needShare = "";
  String isShop = "";
  String mShareUrl = "http://promo.example/";
  String mShareTitle = "限时活动";
  String mShareText = "又来发福利啦！！各位小伙伴们火速围观吧！";
  String mShareLogoUrl = "http://cdn.example/_share.png";
  String enCodeImgUrl = "";
  String enCodeImgContext = "";
  String enCodeImgTitle = "";
  String enCodeShareUrl = "";

  private IWXAPI msgApi;

  /**
   * Caches the launch extras in fields that initTitle reads later (showTitle, isShop). Each extra
   * is cast to String, so it is null when absent. setResult(RESULT_OK) runs first, so the caller
   * gets OK however the screen closes. The page address comes from the fixed string below, not
   * from the WEB_URL extra.
   */
  private String getIndexUrl() {
      setResult(RESULT_OK);
      Intent in = getIntent();
      uri = (String) in.getSerializableExtra(WEB_URL);
      title = (String) in.getSerializableExtra(WEB_TITLE);
      showTitle = (String) in.getSerializableExtra(SET_TITLE);
      needShare = (String)in.getSerializableExtra(NEED_SHARE);
      isShop = (String)in.getSerializableExtra(ISSHOP);

      user = N2D_User.getFromDB();
      uri = "http://app.example"+"/?m=App&a=koubei";

      uri = UrlParameter.base64Encode(uri);

      return uri;

  }

  /**
   * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters.
   */
  public static String md5(String string) {
      byte[] hash;
      try {
          hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
      } catch (NoSuchAlgorithmException e) {
          throw new RuntimeException("Huh, MD5 should be supported?", e);
      } catch (UnsupportedEncodingException e) {
          throw new RuntimeException("Huh, UTF-8 should be supported?", e);
      }

      StringBuilder hex = new StringBuilder(hash.length * 2);
      for (byte b : hash) {
          // Integer.toHexString drops leading zeros, so bytes below 0x10 are padded here; for
          // example, 0x0A becomes "0a" rather than "a".
          if ((b & 0xFF) < 0x10)
              hex.append("0");
          hex.append(Integer.toHexString(b & 0xFF));
      }
      return hex.toString();
  }

  static final boolean mIsBase64 = true;
  static final boolean useZlib = true;

  /**
   * A null input is treated as an empty string. The text is compressed with ZipUtil.ziplib and
   * then Base64-encoded. getBytes() here uses the platform default charset.
   */
  public static String base64(String jsonReq) throws IOException {
      String base64Req = "";
      if (jsonReq != null)
          base64Req = jsonReq;
      byte[] compress = ZipUtil.ziplib(base64Req.getBytes());
      return new String(Base64.encodeToByte(compress));
  }
  @Override protected void initTitle() {
      setTitleText("口碑");
      Log.i("see","设置");
      // The share button is only considered while the title bar is not switched off with "close".
      // The needShare extra is then replaced by the config string, and the button is added only
      // when that string equals "true000".
      if (!Strings.equals("close",showTitle)){
          needShare = Runtimes.getContext().getString(R.string.config_need_share);
          if (Strings.equals("true000", needShare)) {
              setRightBtn("", new View.OnClickListener() {
                  @Override public void onClick(View v) {
                      Uri shareIntent = Uri.parse(url);
                      String mCon = "";
                      String mUs;
                      String title = webTitle;
                      if (Strings.equals("fromShop",isShop)){
                          mUs = LogicSetting.getShare_url();
                          Log.i("see","fenxiang----"+webUrl);
                          if (webUrl.contains("pid=")){
                              mUs += mUs.contains("?")?"&":"?";
                              mUs+="pid="+ Uri.parse(webUrl).getQueryParameter("pid");
                          }else{
                              mUs = LogicSetting.getShare_url();
                          }
                          mCon = LogicSetting.getShare_content();
                      }else {
                              mUs = webUrl;
                      }

                      Log.i("see",
                              "fenxiang1US" + mUs + "2CON" + mCon + "3title" + title);
                  }
              });
          }

      }
  }

  /**
   * back is set before the address is built, so the base screen sees the flag from the first load.
   */
  @Override protected String intdUrl() {
      back = true;
      return getIndexUrl();
  }

  @Override protected void onUrlClick(String begin) {
  }

  @Override protected void loadSon() {

  }

  /**
   * Returns true in every branch, after starting the matching activity or showing a toast.
   */
  @Override protected boolean loadUrl1(String url) {
      if(url.startsWith("intent")){
            try{
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and the selector leaves the parsed
                // intent to resolve only through activities that accept browsable intents, not a
                // target named inside the URI. A bad URI or a missing handler shows a toast
                // instead.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            }catch(URISyntaxException | ActivityNotFoundException e){
                String tips = "您的手机不支持此应用";
                Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }else if (url.startsWith("http")) {
            Intent resultIntent = new Intent(this, WebShowActivity.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString("WEB_URL", url);
            resultIntent.putExtras(bundle1);
            startActivity(resultIntent);
        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                String tips = "您的手机不支持此类型应用";
                if(url.startsWith("mailto:"))
                    tips = "您的手机无法发送邮件";
                Toast.makeText(mContext, tips,Toast.LENGTH_SHORT ).show();
            }
        }
      return true;
  }

  /**
   * The bridges must be added before the first page load so the page's script can find "weipayapp"
   * and "app_call" by name.
   */
  @SuppressLint("JavascriptInterface") protected void beforeFirstLoadUrl() {
      web_base_WebView.addJavascriptInterface(new JsInterface(), "weipayapp");
      web_base_WebView.addJavascriptInterface(new JsCallback(), "app_call");
  }

  /**
   * Sends the configured share URL and text as a WeChat webpage message to a chat session, with
   * the launcher icon as the thumbnail. The API object is created and registered again on each
   * call.
   */
  private void share2weixin(int flag) {
      Log.i("see","分享了？");
      msgApi = WXAPIFactory.createWXAPI(Runtimes.getContext(), null);

      msgApi.registerApp(getString(R.string.config_WXPay_id));

      String shareCon = LogicSetting.getShare_content();
      String shareUrl = LogicSetting.getShare_url();
      WXWebpageObject webpage = new WXWebpageObject();
      webpage.webpageUrl = shareUrl;
      WXMediaMessage msgs = new WXMediaMessage(webpage);
      msgs.title = getString(R.string.app_shorcut_name);
      msgs.description = shareCon;
      Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
      msgs.thumbData = Util.bmpToByteArray(thumb, true);
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = buildTransaction("webpage");
      req.message = msgs;
      req.scene = SendMessageToWX.Req.WXSceneSession;
      msgApi.sendReq(req);
  }

  /**
   * Builds a transaction tag from the type followed by the current time in milliseconds, or the
   * milliseconds alone when the type is null.
   */
  private String buildTransaction(final String type) {
      return (type == null) ? String.valueOf(System.currentTimeMillis()) :
              type + System.currentTimeMillis();
  }

  /**
   * Created on the thread that builds the activity. Bridge calls arrive on the web view's script
   * thread, so their work is posted here to run on the main thread.
   */
  Handler mHandlerPay = new Handler();
  String mAppid = "";
  String mPartnerid = "";
  String mPrepayid = "";
  String mPkg = "";
  String mNoncestr = "";
  String mtimestamp = "";
  String mSign = "";

  final class JsInterface {
      @JavascriptInterface
      public void pay(final String url) {
          Log.i("see", "weipayapp 's " + url);
          mHandlerPay.post(new Runnable() {
              @Override public void run() {
                  Uri uri = Uri.parse(url);
                  mAppid = uri.getQueryParameter("appid");
                  mPartnerid = uri.getQueryParameter("partnerid");
                  mPrepayid = uri.getQueryParameter("prepayid");
                  mPkg = uri.getQueryParameter("pkg");
                  mNoncestr = uri.getQueryParameter("noncestr");
                  mtimestamp = uri.getQueryParameter("timestamp");
                  mSign = uri.getQueryParameter("sign");

                  mWeiXinPay(mAppid, mPartnerid, mPrepayid, mPkg, mNoncestr, mtimestamp, mSign);
              }
          });
      }
  }

  /**
   * Does the same parsing and pay request as the bridge method, for callers inside the app.
   */
  public void mPay(final String img) {
      Log.i("see", "weipayapp 's2 " + img);
      mHandlerPay.post(new Runnable() {
          @Override public void run() {
              Uri uri = Uri.parse(img);
              mAppid = uri.getQueryParameter("appid");
              mPartnerid = uri.getQueryParameter("partnerid");
              mPrepayid = uri.getQueryParameter("prepayid");
              mPkg = uri.getQueryParameter("pkg");
              mNoncestr = uri.getQueryParameter("noncestr");
              mtimestamp = uri.getQueryParameter("timestamp");
              mSign = uri.getQueryParameter("sign");

              mWeiXinPay(mAppid, mPartnerid, mPrepayid, mPkg, mNoncestr, mtimestamp, mSign);
          }
      });
  }

  /**
   * 微信支付
   */
  private void mWeiXinPay(String appid, String partnerid, String prepayid, String pkg,
                          String noncestr, String timestamp, String sign) {
      // Registers with the app id from resources, while the request carries the appid taken from
      // the page. packageValue is always the fixed "Sign=WXPay".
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

  final class JsCallback {
      @JavascriptInterface
      public void sharePopup(final String img) {
          Log.i("webview", img);
          mHandler.post(new Runnable() {
              @Override public void run() {
                  Uri uri = Uri.parse(img);
                  enCodeImgTitle = uri.getQueryParameter("title");
                  enCodeImgContext = uri.getQueryParameter("content");
                  enCodeImgUrl = uri.getQueryParameter("img");
                  enCodeShareUrl = uri.getQueryParameter("url");
                  showShare(enCodeShareUrl, enCodeImgTitle, enCodeImgContext, enCodeImgUrl);
              }
          });
      }
  }

  /**
   * 一键分享，空参数使用默认值
   */
  private void showShare(String url, String shareTitle, String shareContext, String shareImg) {
      // Each empty argument falls back to a fixed value: the shop address for the link, and a
      // default title, text and logo image for the rest. The same link is used as title URL, URL
      // and site URL.
      if (Strings.isEmpty(url)) {
          url = "http://shop.example/";
      }
      ShareSDK.initSDK(this);
      OnekeyShare oks = new OnekeyShare();

      oks.disableSSOWhenAuthorize();
      oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
      oks.setTitle(Strings.isEmpty(shareTitle) ? "特价商品" : shareTitle);
      oks.setTitleUrl(url);
      oks.setText(Strings.isEmpty(shareContext) ? "商品详情" : shareContext);
      oks.setImageUrl(Strings.isEmpty(shareImg) ? "http://shop.example/img/logo.png" : shareImg);
      oks.setUrl(url);
      oks.setSite(getString(R.string.app_name));
      oks.setSiteUrl(url);
      oks.show(this);
  }


  @Override protected void onStop() {
      super.onStop();
  }

  @Override protected void onResume() {
      super.onResume();
  }

  /**
   * Turns a WeChat pay result code into a call to the page's script: "0" calls weipayapp_success,
   * "-1" and "-2" call weipayapp_fail, and any other code shows a cancel toast. It works through
   * the static web view field, so it acts on whichever page that field currently holds.
   */
  public static void getMissCallIntent(String payCode){
      Log.i("see","payCode"+ payCode);
      if (Strings.equals("0",payCode)){
          web_base_WebView.loadUrl("javascript:weipayapp_success()");
      }else if (Strings.equals("-2",payCode)){
          web_base_WebView.loadUrl("javascript:weipayapp_fail()");
      }else if (Strings.equals("-1",payCode)){
          web_base_WebView.loadUrl("javascript:weipayapp_fail()");
      }else{
          Toast.makeText(Runtimes.getContext(), "取消支付",Toast.LENGTH_SHORT).show();
      }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only the first press of the back key is handled here, and it returns true so the system
      // does not also close the screen. Other keys go to the base class.
      if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() == 0) {
          if (!exitByPackName("net.ot24.et.international")){
              exitByToast();

          }
      }else{
          return super.onKeyDown(keyCode, event);
      }
      return true;
  }

  long backKeytime = 0;
  final long TOASTLONG = 2500;

  /**
   * Finishes immediately and returns true only when this app's package name equals the given one.
   */
  private boolean exitByPackName(String pkgName) {
      if (getApplication().getPackageName().equals(pkgName)) {
          finish();
          return true;
      }
      return false;
  }

  /** 双击退出 */
  private void exitByToast() {
      // Suppose the first press comes at time T. It shows the tip and records T. A second press
      // before T+2500 ms finishes the screen and ends the process with System.exit(0); a later
      // press just shows the tip again. backKeytime starts at 0, so the first press always shows
      // the tip.
      if (System.currentTimeMillis() - backKeytime > TOASTLONG) {
          if (!isFinishing()) {
              Toast.makeText(KouBeiActivity.this, R.string.common_exit_tip, Toast.LENGTH_SHORT)
                      .show();
              backKeytime = System.currentTimeMillis();
          }
      } else {
          KouBeiActivity.this.finish();
          System.exit(0);
      }
  }

  /**
   * Although it is declared last, this field is set when the instance is built, before any method
   * here can post to it.
   */
  Handler mHandler = new Handler();
}
