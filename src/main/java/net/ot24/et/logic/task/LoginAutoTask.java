/*
 * Sends the stored uid to /login without a progress dialog; on a "0" answer it only passes the
 * answer's msg to the listener and stores nothing.
 */
package net.ot24.et.logic.task;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import net.ot24.et.logic.db.LogicSetting;

/** Checks that the stored uid is still an account of the server. */
public class LoginAutoTask extends NetTask {
	public interface NetListener extends NetTask.Listener {
		void onSuccess(String msg);
	}

	public LoginAutoTask(Context context) {
		super(context, false);
	}

	@Override
	protected String request() {
		// An empty stored uid gives "/login?uid=".
		return "/login?uid=" + Uri.encode(LogicSetting.getUid());
	}

	@Override
	protected void onSuccess(Listener listener, JSONObject answer) {
		((NetListener) listener).onSuccess(answer.optString("msg"));
	}
}
