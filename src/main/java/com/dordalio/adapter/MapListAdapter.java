/*
 * Base adapter for rows that are string-keyed maps: it keeps the context and row list that
 * subclasses read in getView, and answers size and rows from that list.
 */
package com.dordalio.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 以 HashMap 为行数据的列表适配器
 */
public abstract class MapListAdapter extends BaseAdapter {
	protected Context context;
	protected List<HashMap<String, Object>> list;

	public MapListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/** 只替换引用，需再调用 notifyDataSetChanged */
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
		// The id is just the position, so a row's id shifts when rows are inserted or removed
		// above it.
		return position;
	}
}
