package com.dordalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 订单物流跟踪
 */
public class OrderFormDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;

	public OrderFormDetailsAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<HashMap<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(context, R.layout.order_info_lv, null);
		HashMap<String, Object> map = list.get(position);
		((TextView) view.findViewById(R.id.msg_text)).setText(Tools.formatString(map.get("content")));
		((TextView) view.findViewById(R.id.msg_time)).setText(
				Tools.TimeToStr(Tools.formatString(map.get("create_time"))));
		return view;
	}
}
