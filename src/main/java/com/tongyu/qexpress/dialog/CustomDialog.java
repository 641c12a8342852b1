/*
 * Dialog whose theme, content layout and window width and height all come from the constructor.
 * The sizes are written into the window attributes after the content is set.
 */
package com.tongyu.qexpress.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 指定宽高和布局的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}
}
