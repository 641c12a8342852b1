/*
 * Builds a popup that lists sharing platforms in a grid and shares prepared parameters through
 * ShareSDK when one is tapped. The click handler reads the listener and the parameters at tap
 * time, so callers must call setPlatformActionListener and initShareParams before the user can
 * tap. showShareWindow only builds and configures the content, and showing the popup is left to
 * the caller. The cancel button dismisses it.
 */
package com.dordalio.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordalio.qcourier.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享面板：点一个平台即分享，结果交给 PlatformActionListener
 */
public class SharePopupWindow extends PopupWindow {
	/**
	 * Names passed to ShareSDK.getPlatform. Entry i pairs with label TITLES[i], so both arrays
	 * must keep the same length and order.
	 */
	private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ"};
	private static final String[] TITLES = {"微信", "朋友圈", "QQ"};
	private final Context context;
	private PlatformActionListener listener;
	/**
	 * Built by initShareParams and read only when a platform is tapped.
	 */
	private Platform.ShareParams params;

	public SharePopupWindow(Context context) {
		super(context);
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void initShareParams(ShareModel model) {
		params = new Platform.ShareParams();
		params.setTitle(model.getTitle());
		params.setText(model.getText());
		params.setUrl(model.getUrl());
	}

	public void showShareWindow() {
		View view = View.inflate(context, R.layout.share_popupwindows, null);
		GridView grid = (GridView) view.findViewById(R.id.share_gridview);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return PLATFORMS.length;
			}

			public Object getItem(int position) {
				return PLATFORMS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled item when one is given. Every item shows the launcher icon,
				// so only the label tells platforms apart.
				View item = convertView != null ? convertView : View.inflate(context, R.layout.share_item, null);
				((ImageView) item.findViewById(R.id.share_icon)).setImageResource(R.drawable.ic_launcher);
				((TextView) item.findViewById(R.id.share_title)).setText(TITLES[position]);
				return item;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Looks the platform up by name at tap time and attaches the listener, so the
				// share result reaches the caller.
				Platform platform = ShareSDK.getPlatform(PLATFORMS[position]);
				platform.setPlatformActionListener(listener);
				platform.share(params);
			}
		});
		view.findViewById(R.id.btn_canel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background, together with the focusable and outside-touchable flags below, lets a
		// touch outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
	}
}
