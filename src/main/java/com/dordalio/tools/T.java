/*
 * Shows short toasts, either plain text or the view_tips layout with an icon and a message,
 * centered on the screen.
 */
package com.dordalio.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalio.qcourier.R;

/**
 * 提示
 */
public class T {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 带图标的提示(view_tips) */
	public static void showTips(int icon, String text, Context context) {
		View view = View.inflate(context, R.layout.view_tips, null);
		((ImageView) view.findViewById(R.id.tips_icon)).setImageResource(icon);
		((TextView) view.findViewById(R.id.tips_msg)).setText(text);
		// The custom view must be set before show, since a Toast built with its constructor has no
		// view of its own.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
