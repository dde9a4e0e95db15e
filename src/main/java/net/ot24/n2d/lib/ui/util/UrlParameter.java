/*
 * Appends the logged-in user's identity to a URL as one opaque parameter, reading the uid from
 * settings and the phone from the stored user record.
 */
package net.ot24.n2d.lib.ui.util;

import android.net.Uri;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import net.ot24.et.http.ZipUtil;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.et.utils.Base64;

public class UrlParameter {
	/** The url with the user's uid and phone added as one parameter "param": JSON, zlib, base64, URL-escaped. */
	public static String base64Encode(String url) {
		JSONObject user = new JSONObject();
		try {
			user.put("uid", LogicSetting.getUid());
			user.put("phone", N2D_User.getFromDB().getPhone());
		} catch (JSONException e) {
			// Rethrown unchecked so that callers need no throws clause.
			throw new IllegalStateException(e);
		}
		byte[] zipped = ZipUtil.ziplib(user.toString().getBytes(StandardCharsets.UTF_8));
		String param = new String(Base64.encodeToByte(zipped), StandardCharsets.US_ASCII);
		return url + (url.contains("?") ? "&" : "?") + "param=" + Uri.encode(param);
	}
}
