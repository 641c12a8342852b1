/*
 * Binds grabbable order maps to rows that show distance, a type label with its matching blocks,
 * price, addresses and surcharge, and offers two actions per row. The grab button passes the row's
 * map to the onGrabOrder callback, and the caller decides what grabbing does. The voice icon plays
 * the order's comment URL with one adapter-wide MediaPlayer, AnimationDrawable and isPlay flag:
 * the flag is set on tap and cleared on completion or in voiceFailed, so only one comment plays at
 * a time.
 */
package com.dordalio.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.List;

public class RobTableAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	/**
	 * Called with the row's whole map when its grab button is tapped; it must be non-null, because
	 * the listener calls it without a check.
	 */
	private onGrabOrder onSendOrder;
	private MediaPlayer mPlayer;
	private AnimationDrawable drawable;
	private boolean isPlay=false;

	public RobTableAdapter(Context context,
			List<HashMap<String, Object>> list, onGrabOrder onSendOrder) {
		super();
		this.context = context;
		this.list = list;
		this.onSendOrder = onSendOrder;
	}

	/**
	 * Only swaps the reference; the caller must notify the adapter afterwards.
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
			// Inflated only when no recycled view is offered; the Holder is then stored in the tag
			// for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.rob_item, null);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.oredr_state = (TextView) convertView.findViewById(R.id.oredr_state);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.send_address = (TextView) convertView
					.findViewById(R.id.send_address);
			holder.get_address = (TextView) convertView.findViewById(R.id.get_address);
			holder.add_price = (TextView) convertView.findViewById(R.id.add_price);
			holder.btn_getOrder = (Button) convertView.findViewById(R.id.btn_getOrder);
			holder.ll_video = (LinearLayout) convertView.findViewById(R.id.ll_video);
			holder.pt_info = (LinearLayout) convertView.findViewById(R.id.pt_info);
			holder.rl_iv = (RelativeLayout) convertView.findViewById(R.id.rl_iv);
			holder.video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final HashMap<String, Object> hashMap = list.get(position);
		
		// 距离，超过1000米按公里显示
		String distance = Tools.formatString(hashMap.get("distance"));
		// distance must be an integer string: parseInt throws NumberFormatException on anything
		// else, such as "12.5", and the row is not bound.
		int dd = Integer.parseInt(distance);
		String unit="";
		// Integer division truncates, so 2500 shows as 2公里, while exactly 1000 stays 1000米 because
		// the test is strictly greater than.
		if(dd>1000){
			dd=dd/1000;
			unit="公里";
		}else{
			unit="米";
		}
		
		holder.location.setText("距离："+dd+unit);

		String type = Tools.formatString(hashMap.get("type"));
		
		// Types 2 and 4 both display create_time, formatted here once for whichever branch uses
		// it.
		String create_time = Tools.TimeToStr(Tools.formatString((hashMap
				.get("create_time"))));
		// Each known type sets the blocks it uses; type 5 leaves order_time as the recycled row
		// had it, and an unknown type changes no block at all.
		if ("1".equals(type)) {
			
			holder.oredr_state.setText("普通件");
			holder.order_time.setVisibility(View.GONE);
			holder.ll_video.setVisibility(View.GONE);
			holder.pt_info.setVisibility(View.VISIBLE);
			holder.order_price.setVisibility(View.GONE);
			
		} else if ("2".equals(type)) {
			
			holder.oredr_state.setText("限时达");
			holder.order_time.setVisibility(View.VISIBLE);
			holder.order_time.setText(create_time);
			holder.ll_video.setVisibility(View.GONE);
			holder.order_price.setVisibility(View.GONE);
			holder.pt_info.setVisibility(View.VISIBLE);
		} else if ("3".equals(type)) {
			
			holder.oredr_state.setText("定价发");
			holder.order_time.setVisibility(View.GONE);
			holder.ll_video.setVisibility(View.GONE);
			holder.pt_info.setVisibility(View.VISIBLE);
			holder.order_price.setVisibility(View.VISIBLE);
			
		} else if ("4".equals(type)) {
		
			holder.oredr_state.setText("预约");
			holder.order_time.setVisibility(View.VISIBLE);
			holder.order_time.setText(create_time);
			holder.ll_video.setVisibility(View.GONE);
			holder.pt_info.setVisibility(View.VISIBLE);
			holder.order_price.setVisibility(View.GONE);
			
		} else if ("5".equals(type)) {
			
			holder.oredr_state.setText("语音件");
			holder.ll_video.setVisibility(View.VISIBLE);
			holder.pt_info.setVisibility(View.GONE);
			holder.order_price.setVisibility(View.GONE);
		}

		// The price text is set for every row even when order_price is hidden, so it is current
		// whenever type 3 shows it.
		holder.order_price.setText("￥" + Tools.formatString(hashMap.get("price")));
		holder.send_address.setText("寄件地址："+ Tools.formatString(hashMap.get("from_address")));
		holder.get_address.setText("收件地址："+ Tools.formatString(hashMap.get("to_address")));
		
		String add_price = Tools.formatString(hashMap.get("add_price"));
		// A value of "0" clears the surcharge text; any other value, for example "3", shows 加价3元.
		if("0".equals(add_price)){
			holder.add_price.setText("");
		}else{
			holder.add_price.setText("加价"+add_price+"元");
		}


		// Copied into a final local so the anonymous listener can reach this row's views.
		final Holder holder1 = holder;
		holder.rl_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared flag blocks a second playback until the completion listener, or
				// voiceFailed when the comment can't be loaded, resets it.
				if(!isPlay){
					isPlay=true;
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

		// Set again on every bind so the callback receives the map of the position this row shows
		// now.
		holder.btn_getOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendOrder.onSendOrderId(hashMap);
			}
		});

		return convertView;
	}

	class Holder {
		TextView location;// 地点
		TextView oredr_state;// 订单类型
		TextView order_price;// 订单金额
		TextView order_time;// 时间
		TextView send_address;// 寄件地址
		TextView get_address;// 收件地址
		TextView add_price;// 加价
		TextView tv_score;// 分数
		Button btn_getOrder;// 抢单

		LinearLayout ll_video;
		LinearLayout pt_info;
		RelativeLayout rl_iv;
		ImageView video_bg;
	}

	/**
	 * Callback for the grab button; it receives the row's whole map as stored in the list.
	 */
	public interface onGrabOrder {
		void onSendOrderId(HashMap<String, Object> map);
	}
	
	/**
	 * prepareAsync() loads the stream off this thread and starts it when ready. Completion stops the
	 * animation before the icon is replaced, then releases the player.
	 */
	private void playVideo(String path,final Holder holder){
		// A new player is made for each playback and kept in the field so the listeners and
		// voiceFailed can release it.
		mPlayer = new MediaPlayer();
		try {
			// A bad path throws here, and the catch below resets the row through voiceFailed.
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlay=false;
					drawable.stop();
					holder.video_bg.setImageResource(R.drawable.yy_c);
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
