/*
 * Dialog showing one message in the shared dialog layout. The text is set once, when the dialog is
 * built.
 */
package com.tongyu.qexpress.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dordalio.qcourier.R;

/**
 * 加载提示框
 */
public class ShowProgressDialog extends Dialog {

	public ShowProgressDialog(Context context, int theme, String text) {
		super(context, theme);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.tv_msg)).setText(text);
	}
}
