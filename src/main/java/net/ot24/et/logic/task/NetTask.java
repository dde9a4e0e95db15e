package net.ot24.et.logic.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import net.ot24.et.Et;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.ui.dialog.MyDialog;

/**
 * A request to the account server. Its answer is JSON with a "code": "0" goes to the task's own
 * success handling, any other code, like a network failure, to the listener's onError.
 */
public abstract class NetTask extends AsyncTask<Void, Void, JSONObject> {
	/** What every task's listener hears besides its success. */
	public interface Listener {
		void onError(String code, String title, String msg);

		void onCancelled();
	}

	protected final Context mContext;
	private final boolean mShowProgress;
	private boolean mShowDialogWhenNetError = true;
	private ProgressDialog mProgress;
	private Listener mListener;
	private String mUrl;

	protected NetTask(Context context, boolean showProgress) {
		mContext = context;
		mShowProgress = showProgress;
	}

	public NetTask setShowDialogWhenNetError(boolean show) {
		mShowDialogWhenNetError = show;
		return this;
	}

	/** Runs the request and tells listener its outcome. */
	public NetTask execute(Listener listener) {
		mListener = listener;
		execute();
		return this;
	}

	/** Path and query of the request, such as "/user?uid=1". */
	protected abstract String request();

	/** Stores a successful answer and tells the listener. */
	protected abstract void onSuccess(Listener listener, JSONObject answer);

	@Override
	protected void onPreExecute() {
		mUrl = LogicSetting.getServerUrl() + request();
		if (mShowProgress) {
			mProgress = ProgressDialog.show(mContext, null, "请稍候…", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				return new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		dismissProgress();
		if (answer == null) {
			String title = "网络错误";
			String msg = "无法连接服务器，请检查网络后重试";
			if (mShowDialogWhenNetError) {
				Et.QDialog.show(0, new MyDialog(mContext).setTitle(title).setMessage(msg).createInfoDialog());
			}
			mListener.onError("-1", title, msg);
		} else if ("0".equals(answer.optString("code"))) {
			onSuccess(mListener, answer);
		} else {
			mListener.onError(answer.optString("code"), answer.optString("title"), answer.optString("msg"));
		}
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
		mListener.onCancelled();
	}

	private void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
}
