/*
 * Renders each map row as one text view labelled with its company_name value. A checked row gets a
 * trailing check mark, a green background and white text, while other rows are white with dark
 * text.
 */
package com.dordalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 快递公司列表，isChecked 的一项高亮
 */
public class ExpressAdapter extends MapListAdapter {

	public ExpressAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	public List<HashMap<String, Object>> getList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name = (TextView) (convertView != null ? convertView
				: View.inflate(context, R.layout.express_item, null));
		HashMap<String, Object> map = list.get(position);
		// Only a real Boolean.TRUE counts, so a missing key or the string "true" leaves the row
		// unchecked.
		boolean checked = Boolean.TRUE.equals(map.get("isChecked"));
		name.setText(Tools.formatString(map.get("company_name")) + (checked ? " ✓" : ""));
		name.setBackgroundColor(checked ? Color.rgb(0x2E, 0x9E, 0x5B) : Color.WHITE);
		name.setTextColor(checked ? Color.WHITE : Color.rgb(0x22, 0x22, 0x22));
		return name;
	}
}
