/*
 * Grab-order screen listing the rows of order_tab, newest _id first. It reloads from the database
 * in onResume and on each "com.dordalio.service.time" broadcast received while resumed. Grabbing a
 * row posts its order_id with a signed token and the session id. Status "1" deletes the row from
 * the table and the list, "2" logs the user out as signed in elsewhere, and any other status shows
 * the server's msg.
 */
package com.dordalio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.dordalio.adapter.RobTableAdapter;
import com.dordalio.application.ApplicationManager;
import com.dordalio.db.OrderDB;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 抢单列表：显示 order_tab 里的可抢订单，每次定时广播时刷新
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_rob_table)
public class RobTableActivity extends BaseActivity implements RobTableAdapter.onGrabOrder {

	@InjectView
	ListView listView;
	@InjectView
	LinearLayout ll_isNotData;

	/**
	 * Shared with the adapter: loadOrders refills this same list in place, so the adapter and the
	 * grab callback hold the same map objects.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private RobTableAdapter adapter;
	private OrderDB orderDB;
	private SharedPreferences sp;

	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadOrders();
		}
	};

	@Override
	public void initView() {
		setTitle("抢单");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		orderDB = new OrderDB(mContext);
		adapter = new RobTableAdapter(mContext, list, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadOrders();
		// The receiver is live only between onResume and onPause, so broadcasts sent while paused
		// are missed; the reload on resume makes up for them.
		registerReceiver(timeReceiver, new IntentFilter("com.dordalio.service.time"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(timeReceiver);
	}

	/**
	 * 读取本地可抢订单
	 */
	private void loadOrders() {
		list.clear();
		Cursor cursor = orderDB.getReadableDatabase().query("order_tab", null, null, null, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column, including _id and order_id, is read as a string, so numeric fields
				// arrive as text.
				map.put(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(map);
		}
		cursor.close();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// The empty placeholder shows only when no rows remain.
		ll_isNotData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSendOrderId(final HashMap<String, Object> map) {
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {

			@Override
			public void onGetDataSuccesed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(1);
				HashMap<String, Object> data = JsonUtil.parseJsonFinal(status.getContentAsString());
				String state = Tools.formatString(data.get(HttpUtil.STATUS));
				if (state.equals("1")) {
					SQLiteDatabase db = orderDB.getWritableDatabase();
					db.delete("order_tab", "order_id = ?", new String[]{Tools.formatString(map.get("order_id"))});
					// HashMap equality compares contents, but each row holds its unique _id, so
					// only the grabbed row matches.
					list.remove(map);
					adapter.notifyDataSetChanged();
					ll_isNotData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
					T.showTips(R.drawable.tips_warning, "抢单成功", mContext);
				} else if (state.equals("2")) {
					clert();
				} else {
					T.showToast(mContext, Tools.formatString(data.get("msg")));
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(1);
				T.showToast(mContext, "网络错误");
			}
		});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Seconds timestamp taken from the first ten digits of the millisecond clock, signed
		// together with the key.
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("orderId", Tools.formatString(map.get("order_id")));
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		controller.getData(HttpUtil.GrabOrder, params);
	}

	/**
	 * Clears every saved preference including the session, calls ApplicationManager.AppExit, turns
	 * push off, then opens login and shows a forced-offline notice.
	 */
	private void clert() {
		sp.edit().clear().commit();
		ApplicationManager.AppExit();
		PushManager.getInstance().turnOffPush(mContext);
		startAct(LoginActivity.class);
		finish();
		T.showTips(R.drawable.tips_warning, "帐号已在别处登录\n您已被迫下线", mContext);
	}
}
