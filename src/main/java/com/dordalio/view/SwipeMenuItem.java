/*
 * Holds how one swipe-menu button looks and turns that into an ImageView when the open row is
 * drawn.
 */
package com.dordalio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 侧滑菜单项：背景、宽度、图标
 */
public class SwipeMenuItem {
	private final Context context;
	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * Builds a fresh view on each call and centres the icon over the background. The width is only
	 * a minimum, so the row's layout may make the button wider.
	 */
	ImageView createView() {
		ImageView view = new ImageView(context);
		view.setBackground(background);
		view.setImageResource(icon);
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setMinimumWidth(width);
		return view;
	}
}
