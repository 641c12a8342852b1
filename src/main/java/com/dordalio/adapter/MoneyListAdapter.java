package com.dordalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 资金变动记录：收入绿点，支出橙点
 */
public class MoneyListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;

	public MoneyListAdapter(Context context, List<HashMap<String, Object>> list) {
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
		View view = convertView != null ? convertView : View.inflate(context, R.layout.money_list_item, null);
		HashMap<String, Object> map = list.get(position);
		String amount = Tools.formatString(map.get("amount"));
		((TextView) view.findViewById(R.id.money_content)).setText(
				Tools.formatString(map.get("content")) + " " + amount + "元");
		((TextView) view.findViewById(R.id.tv_stateTime)).setText(
				Tools.TimeToStr(Tools.formatString(map.get("create_time"))));
		((ImageView) view.findViewById(R.id.iv_state)).setBackgroundColor(
				amount.startsWith("-") ? Color.rgb(0xF0, 0x8C, 0x1E) : Color.rgb(0x2E, 0x9E, 0x5B));
		return view;
	}
}
