/*
 * Requests /user for the stored uid, with the progress dialog optional. On a "0" answer it
 * replaces the stored N2D_User with the answer's phone and balance, stores points in LogicSetting,
 * then tells the listener.
 */
package net.ot24.et.logic.task;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import net.ot24.et.Et;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;

/** Queries the account of the stored uid and stores its phone, balance and points. */
public class UserGetTask extends NetTask {
	public interface NetListener extends NetTask.Listener {
		void onSuccess();
	}

	public UserGetTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}

	@Override
	protected String request() {
		return "/user?uid=" + Uri.encode(LogicSetting.getUid());
	}

	@Override
	protected void onSuccess(Listener listener, JSONObject answer) {
		// save always inserts, so deleting every row first leaves exactly one user for
		// N2D_User.getFromDB to read.
		Et.DB.deleteByWhere(N2D_User.class, null);
		Et.DB.save(new N2D_User(answer.optString("phone"), answer.optString("balance")));
		LogicSetting.setGouWuBi(answer.optString("points"));
		((NetListener) listener).onSuccess();
	}
}
