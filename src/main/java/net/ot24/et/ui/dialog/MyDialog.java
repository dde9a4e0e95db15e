/*
 * Wraps one AlertDialog.Builder and collects title, message, cancelability and button texts. It
 * then creates either an info dialog with one positive button or a confirm dialog whose positive
 * and negative buttons call the given listeners. Button texts must be set before create, because
 * the texts are read at that moment.
 */
package net.ot24.et.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds the app's info and confirm dialogs. */
public class MyDialog {
	public interface ConfirmListener {
		void ok();
	}

	public interface CancelListener {
		void cancel();
	}

	/**
	 * A single builder is shared by every create call, so creating twice from one MyDialog reuses
	 * the settings made so far.
	 */
	private final AlertDialog.Builder mBuilder;
	private String mOkText = "确定";
	private String mCancelText = "取消";

	public MyDialog(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public MyDialog setTitle(String title) {
		mBuilder.setTitle(title);
		return this;
	}

	public MyDialog setMessage(String message) {
		mBuilder.setMessage(message);
		return this;
	}

	public MyDialog setCancelable(boolean cancelable) {
		mBuilder.setCancelable(cancelable);
		return this;
	}

	public MyDialog setOkButtomText(String text) {
		mOkText = text;
		return this;
	}

	public MyDialog setCancelButtomText(String text) {
		mCancelText = text;
		return this;
	}

	/** A dialog with only an OK button. */
	public Dialog createInfoDialog() {
		// With a null listener the OK button only closes the dialog.
		return createInfoDialog(null);
	}

	public Dialog createInfoDialog(DialogInterface.OnClickListener okListener) {
		return mBuilder.setPositiveButton(mOkText, okListener).create();
	}

	/**
	 * Both listeners must be non-null, because each click calls them. Closing the dialog with back
	 * calls neither of them.
	 */
	public Dialog createConfirmDialog(final ConfirmListener confirm, final CancelListener cancel) {
		return mBuilder.setPositiveButton(mOkText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirm.ok();
			}
		}).setNegativeButton(mCancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel.cancel();
			}
		}).create();
	}
}
