/*
 * Shows a settings screen for the listening mode, an order-type preference and a distance in
 * kilometres, restored from the "userInfo" preferences in initView. Radio and grid taps update the
 * in-memory spgrap_type and spgrap_distance and pass a spoken prompt to
 * LoadingActivity.startVideo; the listening mode is saved at once. The confirm button posts both
 * pending values through UpdateGrapSettings and stores them only when the reply status is "1",
 * while the stop button posts is_grap=2 through UpdateGrapState. In both requests a reply status
 * of "2" wipes the stored data through clert and opens LoginActivity.
 */
package com.dordalio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.dordalio.adapter.ModeSettingAdapter;
import com.dordalio.application.ApplicationManager;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.igexin.sdk.PushManager;
import com.tongyu.qexpress.dialog.ShowProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_mode_setting)
public class ModeSettingActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, SynthesizerListener ,AdapterView.OnItemClickListener{

	/**
	 * The injection framework binds clicks on these views, and on ll_more below, to onClick.
	 */
	@InjectView(binders = { @InjectBinder(listeners = { OnClick.class }, method = "onClick") })
	Button btn_yes, btn_stop;

	@InjectView(binders = { @InjectBinder(listeners = { OnClick.class }, method = "onClick") })
	LinearLayout ll_more;

	@InjectView
	RadioButton tab_rb_a, tab_rb_b;

	@InjectView
	RadioButton rb_1, rb_2, rb_3, rb_4, rb_5, rb_6, rb_7, rb_8, rb_9, rb_10;

	@InjectView
	RadioButton rbb_a, rbb_b, rbb_c;// 预约订单，实时订单，全部订单

	@InjectView
	RadioGroup rgb_location_b, rgbs_a, rgbs_b, rgb_location_a;

	@InjectView
	GridView mGridView;

	private ModeSettingAdapter adapter;
	/**
	 * Backs the distance grid; the adapter holds this same object, and initView, isNumbers and
	 * onItemClick all change it in place.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	private ShowProgressDialog dialog;

	/**
	 * True while the grid shows the ten-entry distance list, and isNumbers flips it on each tap of
	 * the more row. It starts false even though initView builds ten entries, so the first tap
	 * rebuilds the same ten and only the second shrinks the list to five.
	 */
	private boolean isFlag = false;

	/**
	 * These are the pending choices the confirm button sends. Their defaults match those initView
	 * uses, and they are written under "grap_type" and "grap_distance" only after the server
	 * accepts them.
	 */
	private String spgrap_type = "3";
	private String spgrap_distance = "5";

	@Override
	public void initView() {
		setTitle("模式设置");
		sp = getSharedPreferences("userInfo", 0);
		edit = sp.edit();

		String isOrderType = sp.getString("isOrderType", "1");
		String gt = sp.getString("grap_type", "3");
		spgrap_type = gt;
		// A stored value other than "1" or "2" leaves both mode buttons unchecked.
		if ("1".equals(isOrderType)) {
			tab_rb_a.setChecked(true);
		} else if ("2".equals(isOrderType)) {
			tab_rb_b.setChecked(true);
		}

		// Type "1" maps to rbb_b, "2" to rbb_a and "3" to rbb_c, the same mapping onCheckedChanged
		// applies in reverse.
		if ("1".equals(gt)) {
			rbb_b.setChecked(true);
		} else if ("2".equals(gt)) {
			rbb_a.setChecked(true);
		} else if ("3".equals(gt)) {
			rbb_c.setChecked(true);
		}
		
		dialog = getProDialog();

		// Listeners are attached only after the stored choices are checked, so restoring them
		// plays no prompt and commits nothing.
		rgbs_a.setOnCheckedChangeListener(this);
		rgbs_b.setOnCheckedChangeListener(this);

		String gd = sp.getString("grap_distance", "5");
		spgrap_distance = gd;
		// The ten cells carry the distances 1 to 6, 8, 10, 15 and 20; loop step 8, for example,
		// gets "10". A stored distance outside that set, such as "7", leaves every cell unchecked.
		for (int i = 1; i <= 10; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (i == 1) {
				map.put("index", "1");
				if ("1".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 2) {
				map.put("index", "2");
				if ("2".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 3) {
				map.put("index", "3");
				if ("3".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 4) {
				map.put("index", "4");
				if ("4".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 5) {
				map.put("index", "5");
				if ("5".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 6) {
				map.put("index", "6");
				if ("6".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 7) {
				map.put("index", "8");
				if ("8".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 8) {
				map.put("index", "10");
				if ("10".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 9) {
				map.put("index", "15");
				if ("15".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			} else if (i == 10) {
				map.put("index", "20");
				if ("20".equals(gd)) {
					map.put("isChekced", true);
				}else{
					map.put("isChekced", false);
				}
			}

			list.add(map);
		}

		adapter = new ModeSettingAdapter(mContext, list);
		mGridView.setAdapter(adapter);
		
		mGridView.setOnItemClickListener(this);
	}
	
	private ShowProgressDialog getProDialog() {
		ShowProgressDialog dialog = new ShowProgressDialog(mContext,
				R.style.progress_dialog, "设置中，请稍候...");
		return dialog;
	}

	/**
	 * Posts is_grap with a time token and the stored session id; the progress dialog stays up
	 * until one of the two callbacks dismisses it.
	 */
	private void UpdateGrapState(int is_grap) {

		dialog.show();
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {
					@Override
					public void onGetDataSuccesed(ResponseEntity status) {
						dialog.dismiss();
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						// Status "1" is announced as accepted, "2" is handled as a forced logout,
						// and anything else shows the server's msg text.
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals("1")) {
							LoadingActivity.startVideo("暂停接单了", null);
						} else if (Tools.formatString(
								data.get(HttpUtil.STATUS)).equals("2")) {
							clert();
						} else {
							T.showToast(mContext,
									Tools.formatString(data.get("msg")));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {
						dialog.dismiss();
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Keeps the first ten digits of the millisecond clock, which are whole seconds for
		// 13-digit values: 1700000000123 gives "1700000000". The token is MD5Util.MD5 applied to
		// that string joined with HttpUtil.KEY.
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		params.put("is_grap", is_grap + "");
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));

		controller.getData(HttpUtil.UpdateGrapState, params);
	}

	private void clert() {
		// Clears every key in "userInfo", the session id included, and commits synchronously
		// before LoginActivity is started.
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

	public void onClick(View v) {

		switch (v.getId()) {
		// 更多
		case R.id.ll_more:
			isNumbers();
			break;

		// 确认设置
		case R.id.btn_yes:
			// Sends the pending in-memory values rather than the stored ones.
			UpdateGrapSettings(spgrap_type, spgrap_distance);
			break;

		// 暂停接单
		case R.id.btn_stop:
			// The screen sends is_grap 2 to pause taking orders.
			UpdateGrapState(2);
			break;
		}

	}

	/**
	 * Rebuilds the shared list in place and hands it back to the adapter, recomputing each check
	 * from spgrap_distance.
	 */
	private void isNumbers() {
		if (!isFlag) {

			if (list != null && list.size() > 0) {
				list.clear();
			}

			isFlag = true;
			for (int i = 1; i <= 10; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				if (i <= 6) {
					map.put("index", i + "");
					if ((i + "").equals(spgrap_distance)) {
						map.put("isChekced", true);
					} else {
						map.put("isChekced", false);
					}
				} else {

					if (i == 7) {
						map.put("index", "8");
					} else if (i == 8) {
						map.put("index", "10");
					} else if (i == 9) {
						map.put("index", "15");
					} else if (i == 10) {
						map.put("index", "20");
					}
					map.put("isChekced", spgrap_distance.equals(map.get("index")));
				}
				list.add(map);
			}

		} else {
			// The short list holds only 1 to 5, so a chosen 6, 8, 10, 15 or 20 shows no checked
			// cell while collapsed, though spgrap_distance keeps it.
			isFlag = false;

			if (list != null && list.size() > 0) {
				list.clear();
			}

			for (int i = 1; i <= 5; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("index", i + "");
				if ((i + "").equals(spgrap_distance)) {
					map.put("isChekced", true);
				} else {
					map.put("isChekced", false);
				}
				list.add(map);
			}
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Both radio groups report here. The mode choice is saved at once under "isOrderType"; the
		// order-type choice updates spgrap_type and the "spgrap_type" key, while "grap_type"
		// changes only after a confirmed reply.
		switch (checkedId) {
		case R.id.tab_rb_a:
			LoadingActivity.startVideo("标准听单", ModeSettingActivity.this);
			edit.putString("isOrderType", "1");
			edit.commit();
			break;
		case R.id.tab_rb_b:
			LoadingActivity.startVideo("快速看单", ModeSettingActivity.this);
			edit.putString("isOrderType", "2");
			edit.commit();
			break;

		case R.id.rbb_a:
			LoadingActivity
					.startVideo("设置预约订单偏好", ModeSettingActivity.this);
			spgrap_type = "2";
			edit.putString("spgrap_type", "2");
			edit.commit();
			break;
		case R.id.rbb_b:
			LoadingActivity.startVideo("设置实时订单偏好", ModeSettingActivity.this);
			spgrap_type = "1";
			edit.putString("spgrap_type", "1");
			edit.commit();
			break;
		case R.id.rbb_c:
			LoadingActivity.startVideo("设置全部订单偏好", ModeSettingActivity.this);
			spgrap_type = "3";
			edit.putString("spgrap_type", "3");
			edit.commit();
			break;
		}
	}

	// 确认设置
	private void UpdateGrapSettings(String grap_type, String grap_distance) {
		// Follows the same request and reply pattern as UpdateGrapState, but on status "1" it
		// saves both values under the keys initView reads and closes the screen.
		dialog.show();
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {
					@Override
					public void onGetDataSuccesed(ResponseEntity status) {
						dialog.dismiss();
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals("1")) {
							edit.putString("grap_type", spgrap_type);
							edit.putString("grap_distance", spgrap_distance);
							edit.commit();
							LoadingActivity.startVideo("完成设置", null);
							finish();
						} else if (Tools.formatString(
								data.get(HttpUtil.STATUS)).equals("2")) {
							clert();
						} else {
							T.showToast(mContext,
									Tools.formatString(data.get("msg")));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {
						dialog.dismiss();
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		params.put("grap_type", grap_type);
		params.put("grap_distance", grap_distance);
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));

		controller.getData(HttpUtil.UpdateGrapSettings,
				params);
	}

	/**
	 * The speech-synthesis callbacks are left empty, so nothing here reacts to playback progress
	 * or completion.
	 */
	@Override
	public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {

	}

	@Override
	public void onCompleted(SpeechError arg0) {

	}

	@Override
	public void onSpeakBegin() {

	}

	@Override
	public void onSpeakPaused() {

	}

	@Override
	public void onSpeakProgress(int arg0, int arg1, int arg2) {

	}

	@Override
	public void onSpeakResumed() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps a single selection by clearing every flag before the tapped cell is set. position
		// indexes the list as currently built, so it matches both the five-entry and ten-entry
		// versions.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("isChekced", false);
		}
		
		list.get(position).put("isChekced", true);
		
		String index = Tools.formatString(list.get(position).get("index"));
		LoadingActivity.startVideo("设置听单范围" + index + "公里",
				ModeSettingActivity.this);
		// Only the in-memory value changes; it reaches preferences after the confirm request
		// succeeds.
		spgrap_distance = index;
		adapter.setSelect(false);
		adapter.notifyDataSetChanged();
	}

}
