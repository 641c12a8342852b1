/*
 * Binds order maps to rows that show addresses, an order-type label with any surcharge, a status
 * word and an evaluation word, and wires two actions per row: dialing the order's mobile number
 * and playing its voice comment from a URL under HttpUtil.BASE_HTTP. Playback state lives in the
 * adapter, not in the row: every row shares one MediaPlayer, one AnimationDrawable and the isPlay
 * flag, so only one voice comment plays at a time. A tap sets isPlay and starts that row's
 * animation, playVideo prepares the stream asynchronously, and either the completion listener or
 * voiceFailed undoes both steps.
 */
package com.dordalio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	/**
	 * Replaced by each playVideo call and released by the completion listener or by voiceFailed.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Holds the animation of the row now playing; it is set just before playVideo so the
	 * completion and failure handlers can stop it.
	 */
	private AnimationDrawable drawable;
	private boolean isPlay=false;

	public MyOrderListAdapter(Context context, List<HashMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to change.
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
		// Returns the position, not the row's map.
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_my_order_item, null);
			holder.send_address = (TextView) convertView
					.findViewById(R.id.send_address);
			holder.get_address = (TextView) convertView.findViewById(R.id.get_address);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
			holder.order_evo = (TextView) convertView.findViewById(R.id.order_evo);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
			holder.video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
			holder.ll_video = (LinearLayout) convertView.findViewById(R.id.ll_video);
			holder.ll_text = (LinearLayout) convertView.findViewById(R.id.ll_text);
			holder.rl_iv = (RelativeLayout) convertView.findViewById(R.id.rl_iv);
			holder.tv_order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Final, so the click listeners created below read this row's data even after the view is
		// recycled for another position.
		final HashMap<String, Object> hashMap = list.get(position);
		String type = Tools.formatString(hashMap.get("type"));
		holder.send_address.setText("发件地址："
				+ Tools.formatString(hashMap.get("from_address")));
		holder.get_address.setText("收件地址："
				+ Tools.formatString(hashMap.get("to_address")));
		// Compared as a string: "0" shows the bare type label, and any other value, for example
		// "5", adds 加价5元 to it.
		String add_price=Tools.formatString(hashMap.get("add_price"));//加价
		

		// Types 1 to 5 choose which block and time line are visible; any other type leaves the
		// visibility and label the recycled row had before.
		if ("1".equals(type)) {
			holder.ll_video.setVisibility(View.GONE);
			holder.ll_text.setVisibility(View.VISIBLE);
			holder.order_time.setVisibility(View.GONE);
			if("0".equals(add_price)){
				holder.tv_order_state.setText("普通件");
			}else{
				holder.tv_order_state.setText("普通件 加价"+add_price+"元");
			}
			
		} else if ("2".equals(type)) {
			holder.ll_video.setVisibility(View.GONE);
			holder.ll_text.setVisibility(View.VISIBLE);
			holder.order_time.setVisibility(View.VISIBLE);
			// Type 2 shows from_time alone, while type 4 below shows a from_time~end_time range;
			// each part is formatted by a different Tools method.
			String from_time = Tools.TimeToStr2(Tools.formatString((hashMap
					.get("from_time"))));
			holder.order_time.setText("限时达时间：" + from_time);
			if("0".equals(add_price)){
				holder.tv_order_state.setText("限时达");
			}else{
				holder.tv_order_state.setText("限时达 加价"+add_price+"元");
			}
		} else if ("3".equals(type)) {
			holder.ll_video.setVisibility(View.GONE);
			holder.ll_text.setVisibility(View.VISIBLE);
			holder.order_time.setVisibility(View.GONE);
			if("0".equals(add_price)){
				holder.tv_order_state.setText("定价发");
			}else{
				holder.tv_order_state.setText("定价发 加价"+add_price+"元");
			}
		} else if ("4".equals(type)) {
			holder.ll_video.setVisibility(View.GONE);
			holder.ll_text.setVisibility(View.VISIBLE);
			holder.order_time.setVisibility(View.VISIBLE);
			String from_time = Tools.TimeToStr2(Tools.formatString((hashMap
					.get("from_time"))));
			String end_time = Tools.TimeToStr3(Tools.formatString((hashMap
					.get("end_time"))));
			holder.order_time.setText("预约时间：" + from_time + "~" + end_time);
			if("0".equals(add_price)){
				holder.tv_order_state.setText("预约");
			}else{
				holder.tv_order_state.setText("预约 加价"+add_price+"元");
			}
		} else if ("5".equals(type)) {
			// Type 5 shows the voice block in place of the text block and clears the type label.
			holder.ll_video.setVisibility(View.VISIBLE);
			holder.ll_text.setVisibility(View.GONE);
			holder.order_time.setVisibility(View.GONE);
			holder.tv_order_state.setText("");
		}

		// 订单状态 -1已取消 1待取件 2已付款 3已取件 4已完成
		String status = Tools.formatString(hashMap.get("status"));
		// A status not listed here leaves order_state with the text of whatever order this
		// recycled row showed before.
		if ("1".equals(status)) {
			holder.order_state.setText("待取件");
		} else if ("2".equals(status)) {
			holder.order_state.setText("已付款");
		} else if ("3".equals(status)) {
			
			holder.order_state.setText("已取件");
		} else if ("4".equals(status)) {
			
			holder.order_state.setText("已完成");
		} else if ("-1".equals(status)) {
			holder.order_state.setText("已取消");
		}
		// 评价状态 0未评价 1、2、3已评价
		String evaluation_status = Tools.formatString(hashMap
				.get("evaluation_status"));
		// Values 1, 2 and 3 all produce the same label; any other value leaves the old text in
		// place.
		if ("0".equals(evaluation_status)) {
			holder.order_evo.setText("未评价");
		} else if ("1".equals(evaluation_status)) {
			holder.order_evo.setText("已评价");
		} else if("2".equals(evaluation_status)){
			holder.order_evo.setText("已评价");
		} else if("3".equals(evaluation_status)){
			holder.order_evo.setText("已评价");
		}
		
		final String mobile=Tools.formatString(hashMap.get("mobile"));
		holder.iv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty number shows a toast instead of dialing.
				if(mobile!=null&&!"".equals(mobile)){
					callPhone(mobile,context);
				}else{
					T.showToast(context, "没有联系方式~");
				}
			}
		});
		
		holder.tv_score.setText(Tools.formatString(hashMap.get("")));
		
		// Copied into a final local so the anonymous listener can reach this row's views.
		final Holder holder1 = holder;
		holder.rl_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag allows only one playback at a time. It is cleared by the
				// completion listener, or by voiceFailed when the comment can't be loaded.
				if(!isPlay){
					isPlay=true;
					// The comment field is a path appended to BASE_HTTP to form the stream URL.
					String comment = Tools.formatString(hashMap.get("comment"));
					holder1.video_bg.setImageResource(R.drawable.video_animation);
					// The cast works only because the resource set on the line above inflates to
					// an AnimationDrawable.
					drawable=(AnimationDrawable)holder1.video_bg.getDrawable();
					
					drawable.start();
					playVideo(HttpUtil.BASE_HTTP+comment, holder1);
				}
			}
		});

		return convertView;
	}

	class Holder {
		TextView send_address;// 发件地址
		TextView get_address;// 收件地址
		TextView order_time;// 时间
		TextView order_state;// 订单状态
		TextView order_evo;// 评价状态
		TextView tv_score;// 分数
		TextView tv_order_state;// 订单状态：普通件
		ImageView iv_call;// 拨打电话
		ImageView video_bg;// 播放语音
		LinearLayout ll_video;
		LinearLayout ll_text;
		RelativeLayout rl_iv;

	}
	
	private void callPhone(String phone,Context context){
		// ACTION_CALL dials straight away without the dialer screen, and Android allows it only
		// when the app holds the CALL_PHONE permission.
		Uri uri=Uri.parse("tel:"+phone);
        Intent intent=new Intent();
        intent.setAction("android.intent.action.CALL");
        intent.setData(uri);
        context.startActivity(intent);
	}
	/**
	 * prepareAsync() loads the stream off the calling thread; start() runs once it is
	 * ready.
	 */
	private void playVideo(String path,final Holder holder){
		// A new player is made for each playback; the isPlay check in the click handler stops a
		// second one from being created while this one is active.
		mPlayer = new MediaPlayer();
		try {
			// setDataSource can throw for a bad path, and the catch below then resets the row
			// through voiceFailed.
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlay=false;
					drawable.stop();
					holder.video_bg.setImageResource(R.drawable.yy_c);
					// mPlayer is still this same player here, because isPlay blocks any new one
					// until the flag is cleared above.
					mPlayer.stop();
					mPlayer.release();
				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					voiceFailed(holder);
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			voiceFailed(holder);
		}
	}

	/** The voice comment could not be loaded: clears isPlay, stops the animation, restores the icon and releases the player. */
	private void voiceFailed(Holder holder) {
		isPlay=false;
		drawable.stop();
		holder.video_bg.setImageResource(R.drawable.yy_c);
		mPlayer.release();
	}
}
