/*
 * Fills one money_list_item row per record: the content text, then the amount with 元 appended,
 * then create_time shown as a date, plus a coloured status block chosen from the amount's sign.
 */
package com.dordalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 资金变动记录：收入绿点，支出橙点
 */
public class MoneyListAdapter extends MapListAdapter {

	public MoneyListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(context, R.layout.money_list_item, null);
		HashMap<String, Object> map = list.get(position);
		// The amount stays as text. A value starting with "-" picks the orange block, and anything
		// else, including a missing amount, picks green; for example "-12.50" shows orange and
		// "30" green.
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
