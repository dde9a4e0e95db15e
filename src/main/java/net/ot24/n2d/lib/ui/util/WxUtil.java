/*
 * Builds a WeChat API handle for the app id in the config_WXPay_id string resource, registering
 * that id before the handle is returned.
 */
package net.ot24.n2d.lib.ui.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.ot24.n2d.lib.R;

public class WxUtil {
	/** The WeChat API, registered with the app's id. */
	public static IWXAPI instance(Context context) {
		String appId = context.getString(R.string.config_WXPay_id);
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		return api;
	}
}
