/*
 * Shows the signed-in courier's orders as a paged, pull-to-refresh list in which rows can be
 * swiped to delete or tapped to open their details. initView wires the list and its listeners and
 * requests page 1; OrderList appends each page's rows to the shared list, and onRefresh and
 * onLoadMore decide which page to ask for next. deleteOrder removes a row only after the server
 * reports success. Every request is signed with a seconds timestamp, an MD5 token and the stored
 * session id, and a status of "2" in any reply triggers the forced logout in clert.
 */
package com.dordalio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.dordalio.adapter.MyOrderListAdapter;
import com.dordalio.application.ApplicationManager;
import com.dordalio.application.MyApplication;
import com.dordalio.entity.UserInfo;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;
import com.dordalio.view.PullToRefreshLayout;
import com.dordalio.view.SwipeMenu;
import com.dordalio.view.SwipeMenuCreator;
import com.dordalio.view.SwipeMenuItem;
import com.dordalio.view.SwipeMenuListView;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The layout is injected into the base activity's body container; the activity also receives the
 * pull-to-refresh layout's refresh and load-more callbacks.
 */
@InjectLayer(parent = R.id.rl_body_main,value=R.layout.ac_my_order)
public class MyOrderListActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Single row store shared by the adapter, the click listeners and both request callbacks; each
	 * row is a parsed JSON object from the server.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private MyOrderListAdapter adapter;
	@InjectView(pull = false, down = false)
	SwipeMenuListView listView;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Last page requested; onRefresh resets it to 1 and onLoadMore advances it.
	 */
	private int page = 1;
	/**
	 * Page count from the last successful list reply, kept as text; it stays empty until one
	 * arrives, which onLoadMore reads as zero pages.
	 */
	private String totalPage = "";

	@Override
	public void initView() {
		// The same "userInfo" preferences supply the session id for every request and are wiped by
		// clert.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		edit = sp.edit();
		setTitle("我的订单");
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		OrderList(page);
		adapter = new MyOrderListAdapter(mContext, list);
		listView.setAdapter(adapter);

		// Each row gets one swipe button, so the menu's only index is 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu, int index) {
										// The position indexes the shared list, which matches the
										// adapter's rows because every change to the list is
										// pushed to the adapter.
										HashMap<String, Object> map = list.get(position);
										switch (index) {
									
											case 0://删除
												deleteOrder(map);
												break;
										}
				}
			});
		
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> map = list.get(position);
				String type = Tools.formatString(map.get("type"));
				String status = Tools.formatString(map.get("status"));
				Bundle bundle = new Bundle() ;
				// For type "5" the row's comment value is passed as "path", which the details
				// screen reads as the video path; other types pass it as "comment".
				if("5".equals(type)){
					bundle.putString("path", Tools.formatString(map.get("comment")));
				}else{
					bundle.putString("comment", Tools.formatString(map.get("comment")));
				}
				
				bundle.putString("type", type);
				bundle.putString("status",status);
				bundle.putString("orderId", Tools.formatString(map.get("id")));
				startAct(OrderDetailsActivity.class, bundle);
			}
			
		});
		
	}
	
	
	
	    /**
	     * Deletes one order on the server and, on status "1", removes that same row map from the
	     * list and refreshes the adapter; on network failure the row stays and a toast is shown.
	     */
	    private void deleteOrder(final HashMap<String, Object> map) {
	    	ac_mHandler.sendEmptyMessage(0);
	    	BaseGetDataController controller = new BaseGetDataController(mContext,
	   				new OnDataGetListener() {
	   					@Override
	   					public void onGetDataSuccesed(ResponseEntity r) {
	   						ac_mHandler.sendEmptyMessage(1);
	   						String data = r.getContentAsString();
	   						HashMap<String, Object> map1 = JsonUtil
	   								.parseJsonFinal(data);
	   						if (Tools.formatString(map1.get(HttpUtil.STATUS))
	   								.equals("1")) {
	   							list.remove(map);
	   							adapter.setList(list);
	   							adapter.notifyDataSetChanged();
	   						} else if (Tools
	   								.formatString(map1.get(HttpUtil.STATUS))
	   								.equals("2")) {
	   							clert();
	   						} else {
	   							T.showToast(mContext,
	   									Tools.formatString(map1.get("msg")));
	   						}
	   					}

	   					@Override
	   					public void onGetDataFailed(ResponseEntity r) {
	   						ac_mHandler.sendEmptyMessage(1);
	   						T.showToast(mContext, "网络错误");
	   					}
	   				});

	   		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	   		// The first 10 digits of the millisecond clock are the Unix time in seconds, for
	   		// example 1700000000123 becomes "1700000000".
	   		String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
	   		params.put("orderId",Tools.formatString(map.get("id")));
	   		params.put(HttpUtil.TIME, timestamp);
	   		params.put(HttpUtil.PAGE,"1");
	   		// The token is the MD5 of the timestamp joined to the shared key, so it changes with
	   		// every request second.
	   		params.put(HttpUtil.TOKEN, MD5Util.MD5(timestamp + HttpUtil.KEY));
	   		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
	   		controller.getData(HttpUtil.DelOrder, params);
	   		
			}
	    
	    
		/**
		 * Converts density-independent pixels to device pixels, e.g. 90 dp on a density-2.0 screen
		 * gives 180 px; the result is truncated to int.
		 */
		private int dp2px(int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dp, getResources().getDisplayMetrics());
		}
	    
	    
	
	/**
	 * Requests one page of this courier's orders; the courier id comes from the user object stored
	 * under "user_info". Both callbacks end the refresh and load-more animations whichever gesture
	 * started the request.
	 */
	private void OrderList(int page) {
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {
					@Override
					public void onGetDataSuccesed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
						String data = r.getContentAsString();
						HashMap<String, Object> map = JsonUtil
								.parseJsonFinal(data);
						if (Tools.formatString(map.get(HttpUtil.STATUS))
								.equals("1")) {
							// Expected reply shape: data.page.totalPage for the page count and
							// data.result for the rows.
							HashMap<String, Object> map1 = (HashMap<String, Object>) map.get("data");
							HashMap<String, Object> page = (HashMap<String, Object>) map1.get("page");
							totalPage = Tools
									.formatString(page.get("totalPage"));
							// Rows are appended, so a full reload relies on onRefresh having
							// cleared the list first.
							list.addAll((List<HashMap<String, Object>>) map1.get("result"));
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						} else if (Tools.formatString(map.get(HttpUtil.STATUS))
								.equals("2")) {
							clert();
						} else {
							T.showToast(mContext,
									Tools.formatString(map.get("msg")));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		UserInfo info = (UserInfo)MyApplication.getInstance().readObject("user_info");
		params.put("courierId",info.getId());
		params.put(HttpUtil.TIME, timestamp);
		params.put(HttpUtil.PAGE,String.valueOf(page));
		params.put(HttpUtil.TOKEN, MD5Util.MD5(timestamp + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		controller.getData(HttpUtil.OrderList, params);
	}

	/**
	 * Forced logout: clears the stored login data, exits through the application manager, turns
	 * off push, opens the login screen and shows a tip saying the account was signed in elsewhere.
	 */
	private void clert() {
		edit.clear();
		edit.commit();
		ApplicationManager.AppExit();
		PushManager.getInstance().turnOffPush(mContext);
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		T.showTips(R.drawable.tips_warning, "帐号已在别处登录\n您已被迫下线",
				mContext);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Clearing before the request keeps page 1 from being appended after the old rows.
		page = 1;
		if (list != null && list.size() > 0) {
			list.clear();
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
		OrderList(page);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// no page count yet (first load not finished or failed)
		int sumPage = "".equals(totalPage) ? 0 : Integer.parseInt(totalPage);
		// With totalPage "3", page 3 shows the no-more-data toast and sends no request, while page
		// 1 moves to 2 and requests it.
		if (page >= sumPage) {
			T.showToast(mContext, "暂无更多数据了~");
			pullToRefreshLayout.loadmoreFinish(0);
		} else {
			page++;
			OrderList(page);
		}
	}
	
	
	
}
