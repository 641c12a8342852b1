/*
 * Fills one order_info_lv row per tracking entry with its content and its create_time seconds
 * timestamp; a non-numeric time shows as empty text.
 */
package com.dordalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 订单物流跟踪
 */
public class OrderFormDetailsAdapter extends MapListAdapter {

	public OrderFormDetailsAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and both texts are overwritten, so no values from an
		// earlier row remain.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.order_info_lv, null);
		HashMap<String, Object> map = list.get(position);
		((TextView) view.findViewById(R.id.msg_text)).setText(Tools.formatString(map.get("content")));
		((TextView) view.findViewById(R.id.msg_time)).setText(
				Tools.TimeToStr(Tools.formatString(map.get("create_time"))));
		return view;
	}
}
