/*
 * Requests /update with the app's own version, showing NetTask's progress dialog. On a "0" answer
 * it stores the answer's hint, url and ver in LogicSetting, then tells the listener.
 */
package net.ot24.et.logic.task;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import net.ot24.et.EtBuildConfig;
import net.ot24.et.logic.db.LogicSetting;

/** Asks for the latest app version and stores its hint, download url and version. */
public class AppUpdateTask extends NetTask {
	public interface NetListener extends NetTask.Listener {
		void onSuccess();
	}

	public AppUpdateTask(Context context) {
		super(context, true);
	}

	@Override
	protected String request() {
		// Uri.encode escapes the version for the query string.
		return "/update?ver=" + Uri.encode(EtBuildConfig.VER);
	}

	@Override
	protected void onSuccess(Listener listener, JSONObject answer) {
		LogicSetting.setAppHint(answer.optString("hint"));
		LogicSetting.setAppUrl(answer.optString("url"));
		// optString gives an empty string for a missing key, so a missing field overwrites the
		// stored value with empty text.
		LogicSetting.setLastAppVer(answer.optString("ver"));
		((NetListener) listener).onSuccess();
	}
}
