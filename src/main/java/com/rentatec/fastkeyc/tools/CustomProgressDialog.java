/*
 * Builds a titleless progress dialog from the dialog_progress layout, with a message line that can
 * be changed.
 */
package com.rentatec.fastkeyc.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.rentatec.fastkeyc.R;

/**
 * 进度对话框: 转圈和一行提示
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		// Back can't dismiss it; the caller must call dismiss.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Works only on dialogs from createDialog, which sets the layout holding loadingmsg.
	 */
	public void setMessage(String strMessage) {
		((TextView) findViewById(R.id.loadingmsg)).setText(strMessage);
	}
}
