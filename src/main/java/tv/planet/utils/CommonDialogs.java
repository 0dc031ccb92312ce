/*
 * Builds common dialogs from string resource ids, where -1 for the title or message leaves that
 * part out. The OK and progress dialogs cannot be cancelled by back presses or outside touches, so
 * the OK button or code must close them.
 */
package tv.planet.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CommonDialogs {

	public static Dialog getDialogNoButtons(Context context, int title, int msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != -1) {builder.setTitle(title);}
		if (msg != -1) {builder.setMessage(msg);}
		
		return builder.create();
	}

	/**
	 * The OK button closes the dialog; listener may be null, which is what the four-argument
	 * overload passes.
	 */
	public static Dialog getOkDialog(Context context, int title, int msg, int okButtonText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != -1) {builder.setTitle(title);}
		if (msg != -1) {builder.setMessage(msg);}
		builder.setPositiveButton(okButtonText, listener);
		builder.setCancelable(false);
		
		return builder.create();
	}
	
	public static Dialog getOkDialog(Context context, int title, int msg, int okButtonText) {
		return getOkDialog(context, title, msg, okButtonText, null);
	}
	
	/**
	 * Shows an indeterminate spinner that stays until the caller dismisses it.
	 */
	public static ProgressDialog getProgressDialog(Context context, int title, int msg) {
		ProgressDialog pd = new ProgressDialog(context);
		if (title != -1) {pd.setTitle(context.getString(title));}
		if (msg != -1) {pd.setMessage(context.getString(msg));}
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(false);
		return pd;
	}
}
