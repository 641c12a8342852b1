/*
 * Shows one order's details: the flags passed in decide which sections are visible, and a request
 * for the order fills the tracking list, the addresses and, for status "2", the price. Type "5"
 * orders show a video area whose click streams the clip from the server with a MediaPlayer.
 * initView must read the extras before anything else, because the visibility choices and later
 * callbacks use those fields.
 */
package com.dordalio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.dordalio.adapter.OrderFormDetailsAdapter;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_order_details)
public class OrderDetailsActivity extends BaseActivity {

	/**
	 * Clicks on the video area are routed by the injector to onClick.
	 */
	@InjectView(binders = { @InjectBinder(listeners = OnClick.class, method = "onClick") })
	RelativeLayout rl_iv;
	@InjectView
	TextView tv_comment;
	private MediaPlayer mPlayer;
	@InjectView
	Button btn_submit;
	@InjectView
	TextView send_address;
	@InjectView
	ListView lv;
	@InjectView
	TextView get_address;
	@InjectView
	LinearLayout ll_pt_info;
	@InjectView
	LinearLayout ll_video;
	@InjectView
	TextView tv_price;
	@InjectView
	TextView tv_info;

	private SharedPreferences sp;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private OrderFormDetailsAdapter adapter;
	private String orderId = "";
	private String type = "";
	/**
	 * Set only when the caller passed "path", i.e. for type "5" orders; it is appended to the
	 * server base URL for playback.
	 */
	private String videoPath = "";
	/**
	 * Read from "comment", so it is null for type "5" orders and their comment line shows "无".
	 */
	private String remarks = "";
	private String status = "";
	@InjectView
	TextView price;
	@InjectView
	RatingBar rb_bar1;

	@Override
	public void initView() {
		setTitle("订单详情");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		type = intent.getStringExtra("type");
		videoPath = intent.getStringExtra("path");
		remarks = intent.getStringExtra("comment");
		status = intent.getStringExtra("status");
		// The price line is shown only for status "2", matching initDetails, which fills it only
		// in that case.
		if("2".equals(status)){
			tv_price.setVisibility(View.VISIBLE);
		}else{
			tv_price.setVisibility(View.GONE);
		}
		if (remarks != null && !"".equals(remarks)) {
			tv_comment.setText("捎话：" + remarks);
		} else {
			tv_comment.setText("捎话：" + "无");
		}
		if ("5".equals(type)) {
			ll_video.setVisibility(View.VISIBLE);
			ll_pt_info.setVisibility(View.GONE);
		} else {
			ll_video.setVisibility(View.GONE);
			ll_pt_info.setVisibility(View.VISIBLE);
		}
		// The tracking list is shown for statuses "2" to "4"; for any other status the info text
		// is shown instead.
		if(status.equals("2")||status.equals("3")||status.equals("4")){
			lv.setVisibility(View.VISIBLE);
			tv_info.setVisibility(View.GONE);
		}else{
			lv.setVisibility(View.GONE);
			tv_info.setVisibility(View.VISIBLE);
		}
		adapter = new OrderFormDetailsAdapter(mContext, list);
		lv.setAdapter(adapter);
		OrderInfo(orderId);
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 *            被点击的控件
	 */
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.rl_iv:
			playVideo(HttpUtil.BASE_HTTP + videoPath);
			break;

		default:
			break;
		}

	}
	/**
	 * Releases any earlier player before creating a new one. Preparation is asynchronous: playback
	 * starts in onPrepared, and the player releases itself when it completes or reports an error,
	 * which returning true marks as handled.
	 */
	private void playVideo(String path){
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.release();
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
					mp.release();
					return true;
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A setup failure such as a bad data source releases the player at once, so nothing
			// plays.
			mPlayer.release();
		}
	}
	private void initDetails(HashMap<String, Object> map1) {
		String departures = Tools.formatString(map1.get("from_address"));
		String destination = Tools.formatString(map1.get("to_address"));
		if("2".equals(status)){
			// The shown price is fee plus add_price, e.g. "12.5" and "3" give "￥15.5元"; both
			// values must parse as numbers.
			double fee = Double.parseDouble(Tools.formatString(map1.get("fee")));
			double addPrice = Double.parseDouble(Tools.formatString(map1.get("add_price")));
			tv_price.setText("￥"+(fee+addPrice)+"元");
		}
		send_address.setText("寄件地址：" + departures);
		get_address.setText("取件地址：" + destination);
	}

	private void OrderInfo(String orderId) {
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {
					@Override
					public void onGetDataSuccesed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						String re = r.getContentAsString();
						HashMap<String, Object> map = JsonUtil
								.parseJsonFinal(re);
						if (Tools.formatString(map.get(HttpUtil.STATUS))
								.equals("1")) {
							HashMap<String, Object> map1 = (HashMap<String, Object>) map
									.get("data");
							List<HashMap<String, Object>> l = (List<HashMap<String, Object>>) map1
									.get("express");
							// An empty express list hides the list and shows the info text even if
							// the status had made the list visible.
							if (l.size() > 0) {
								adapter.setList(l);
								adapter.notifyDataSetChanged();
							}else{
								lv.setVisibility(View.GONE);
								tv_info.setVisibility(View.VISIBLE);
							}
							initDetails(map1);
						} else {
							T.showToast(mContext,
									Tools.formatString(map.get("msg")));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("orderId", orderId);
		params.put(HttpUtil.TIME, timestamp);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(timestamp + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		controller.getData(HttpUtil.OrderInfo, params);
	}

}
