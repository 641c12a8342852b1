/*
 * Started service that acts only when its intent carries flag "1". It posts the current location,
 * a signed time token and the saved session id to the order list endpoint. A reply with status "1"
 * is stored by saveOrders, with listening mode read from isOrderType (default "1"). Every outcome
 * then stops this start id.
 */
package com.dordalio.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.android.pc.ioc.internet.ResponseEntity;
import com.dordalio.application.MyApplication;
import com.dordalio.db.OrderDB;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.Tools;
import com.dordalio.ui.LoadingActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 拉取附近可抢订单存入 order_tab，听单模式下播报新订单
 */
public class OrderService extends Service {

	/**
	 * Order keys copied as text into same-named order_tab columns; the order's id is stored
	 * separately as order_id.
	 */
	private static final String[] COLUMNS = {"uid", "uname", "courier_id", "from_address", "to_address",
			"from_time", "end_time", "type", "accept_express", "refuse_express", "add_price", "price", "status",
			"evaluation_status", "payment", "comment", "lng", "lat", "express_num", "create_time", "update_time",
			"distance", "overdue_time"};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// START_NOT_STICKY means the system will not recreate the service after killing it, so
		// each fetch needs a fresh start.
		if (intent == null || !"1".equals(intent.getStringExtra("flag"))) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		BaseGetDataController controller = new BaseGetDataController(this, new OnDataGetListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onGetDataSuccesed(ResponseEntity status) {
				HashMap<String, Object> data = JsonUtil.parseJsonFinal(status.getContentAsString());
				if (Tools.formatString(data.get(HttpUtil.STATUS)).equals("1")) {
					saveOrders((List<HashMap<String, Object>>) data.get("data"),
							"1".equals(sp.getString("isOrderType", "1")));
				}
				stopSelf(startId);
			}

			@Override
			public void onGetDataFailed(ResponseEntity status) {
				stopSelf(startId);
			}
		});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The first ten digits of the millisecond clock give the seconds, e.g. 1234567890123
		// becomes "1234567890"; the token is the MD5 of that text followed by the key.
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("lng", MyApplication.geoLng + "");
		params.put("lat", MyApplication.geoLat + "");
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		controller.getData(HttpUtil.orderSimpleInfo, params);
		return START_NOT_STICKY;
	}

	/**
	 * 新订单入库(order_id 唯一)，删除过期订单
	 */
	private void saveOrders(List<HashMap<String, Object>> orders, boolean listening) {
		SQLiteDatabase db = new OrderDB(this).getWritableDatabase();
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		// Rows whose overdue_time, read as an integer, is below the current seconds are purged
		// before new orders are inserted.
		db.delete("order_tab", "CAST(overdue_time AS INTEGER) < ?", new String[]{now});
		for (HashMap<String, Object> order : orders) {
			String orderId = Tools.formatString(order.get("id"));
			// An order is skipped when already expired or when a row with its order_id exists, so
			// repeated fetches never insert or announce it twice. overdue_time must be numeric
			// text, or Long.parseLong throws.
			if (Long.parseLong(Tools.formatString(order.get("overdue_time"))) < Long.parseLong(now)
					|| DatabaseUtils.queryNumEntries(db, "order_tab", "order_id = ?", new String[]{orderId}) > 0) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("order_id", orderId);
			for (String column : COLUMNS) {
				values.put(column, Tools.formatString(order.get(column)));
			}
			db.insert("order_tab", null, values);
			if (listening) {
				LoadingActivity.startVideo("新订单，从" + values.getAsString("from_address") + "到"
						+ values.getAsString("to_address"), null);
			}
		}
		db.close();
	}
}
