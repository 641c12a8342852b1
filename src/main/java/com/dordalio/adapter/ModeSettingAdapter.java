/*
 * Shows distance choices as text views reading "<index>公里". The row whose isChekced value is
 * Boolean.TRUE is marked selected and coloured: orange while select is true, green once it is
 * false. Other rows stay white with dark text.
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
 * 听单范围：isChekced 的一项高亮；保存过的选择为橙色，刚点选未确认的为绿色
 */
public class ModeSettingAdapter extends MapListAdapter {
	/**
	 * Defaults to true, so a checked row is orange until setSelect(false) is called; the new
	 * colour appears only after the list redraws.
	 */
	private boolean select = true;

	public ModeSettingAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	/** true: 高亮的是已保存的选择；false: 用户刚点选的 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView location = (TextView) (convertView != null ? convertView
				: View.inflate(context, R.layout.location_item, null));
		HashMap<String, Object> map = list.get(position);
		boolean checked = Boolean.TRUE.equals(map.get("isChekced"));
		location.setText(Tools.formatString(map.get("index")) + "公里");
		location.setSelected(checked);
		location.setBackgroundColor(!checked ? Color.WHITE
				: select ? Color.rgb(0xF0, 0x8C, 0x1E) : Color.rgb(0x2E, 0x9E, 0x5B));
		location.setTextColor(checked ? Color.WHITE : Color.rgb(0x22, 0x22, 0x22));
		return location;
	}
}
