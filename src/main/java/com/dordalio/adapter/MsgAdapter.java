/*
 * Feeds a ListView with message rows, one per map in the list, and reuses row views through a
 * Holder kept in each view's tag. Each row shows a fixed title, the formatted create_time and the
 * content. Its delete icon hands the row's whole map to the onDeleteMsgData callback given at
 * construction. The adapter removes nothing itself, so the caller must change the list and then
 * notify the adapter.
 */
package com.dordalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	/**
	 * Receives the map of the row whose delete icon was tapped; it must be non-null, because the
	 * click listener calls it without a check.
	 */
	private onDeleteMsgData deleteMsgData;

	public MsgAdapter(Context context, List<HashMap<String, Object>> list,
			onDeleteMsgData deleteMsgData) {
		super();
		this.context = context;
		this.list = list;
		this.deleteMsgData = deleteMsgData;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so rows change only after
	 * the caller notifies.
	 */
	public void setList(List<HashMap<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map, so callers that need the data must read
		// the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Runs only when the ListView offers no recycled view; inflating with a null parent
			// leaves the row's layout params to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.home_item,
					null);
			holder.msg = (TextView) convertView.findViewById(R.id.msg);
			holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msg_text = (TextView) convertView.findViewById(R.id.msg_text);
			holder.msg_detele = (ImageView) convertView.findViewById(R.id.msg_detele);

			convertView.setTag(holder);
		} else {
			// A recycled view carries the Holder set when it was first inflated, so the
			// findViewById lookups are skipped.
			holder = (Holder) convertView.getTag();
		}

		final HashMap<String, Object> hashMap = list.get(position);
		holder.msg.setText("Q 递消息");
		//解析时间
		holder.msg_time.setText(Tools.TimeToStr(Tools.formatString(hashMap.get("create_time"))));
		holder.msg_text.setText(Tools.formatString(hashMap.get("content")));
		
		// A new listener is set on every bind, so a recycled row deletes the map it shows now, not
		// the one it was first built for.
		holder.msg_detele.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMsgData.onDeleteMsg(hashMap);
			}
		});

		return convertView;
	}

	class Holder {

		TextView msg;
		TextView msg_time;
		TextView msg_text;
		ImageView msg_detele;
	}

	/**
	 * Callback for the delete icon; its argument is the row's whole map, the same object held in
	 * the list.
	 */
	public interface onDeleteMsgData {
		void onDeleteMsg(HashMap<String, Object> msgId);
	}
}
