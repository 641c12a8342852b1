/*
 * Logs a courier in by mobile number and password and, on success, stores the session and user
 * profile before opening the home screen. initView starts the push SDK and a location request with
 * GPS disabled, and each good fix is written to MyApplication's static coordinates. The login
 * button validates the inputs and calls Login, which posts the credentials together with the push
 * client id and a signed time token. A successful reply fills the userInfo preferences and a saved
 * UserInfo object. A touch outside a focused EditText hides the soft keyboard.
 */
package com.dordalio.ui;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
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
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_login)
public class LoginActivity extends BaseActivity implements AMapLocationListener {

	@InjectView
	EditText et_username;
	@InjectView
	EditText et_password;

	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	Button btn_login;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	Button btn_reg;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	TextView changPassword;

	/**
	 * This is the preferences file "userInfo" and its editor. Login stages sessionid, online_time
	 * and grap_distance here and commits them only at the end of the success path.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public void initView() {
		setTitle("登录");

		PushManager.getInstance().initialize(mContext);

		init();

		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		edit = sp.edit();

		et_username.requestFocus();

	}

	/**
	 * Registers this activity as the AMap location listener. onDestroy destroys the same proxy, so
	 * this must have run before the screen is torn down.
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changPassword:
			startAct(ChangPasswordActivity.class);
			break;
		case R.id.btn_login:
			// The checks run in order and stop at the first failure: empty number, then malformed
			// number, then empty password.
			if (Tools.isNull(et_username)) {
				T.showToast(mContext, "请输入手机号");
				return;
			}

			if (!Tools.isMobileNO(et_username.getText().toString().trim())) {
				T.showToast(mContext, "非法的手机号");
				return;
			}

			if (Tools.isNull(et_password)) {
				T.showToast(mContext, "请输入密码");
				return;
			}

			Login(et_username.getText().toString().trim(), et_password.getText()
					.toString().trim());

			break;
		case R.id.btn_reg:
			startAct(RegActivity.class);
			break;

		default:
			break;
		}
	}

	private void Login(String mobile, String password) {

		ac_mHandler.sendEmptyMessage(0);

		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSuccesed(ResponseEntity status) {

						ac_mHandler.sendEmptyMessage(1);

						String jsonStr = status.getContentAsString();

						HashMap<String, Object> datas = JsonUtil
								.parseJsonFinal(jsonStr);

						if (Tools.formatString(datas.get(HttpUtil.STATUS))
								.equals("1")) {

							// sessionid is read from the top level of the reply, while the profile
							// fields come from its data object.
							edit.putString("sessionid",
									Tools.formatString(datas.get("sessionid")));
							// Stores the local login time in seconds (the first ten digits of the
							// millisecond clock). This is separate from the server's online_time,
							// which goes into UserInfo.
							String time = String.valueOf(
									System.currentTimeMillis()).substring(0, 10);
							edit.putString("online_time", time);

							HashMap<String, Object> infos = (HashMap<String, Object>) datas
									.get("data");

							String grap_distance = Tools.formatString(infos
									.get("grap_distance"));
							// An empty grap_distance leaves any previously stored value in place.
							if (!"".equals(grap_distance)) {
								edit.putString("grap_distance", grap_distance);
							}

							UserInfo info = new UserInfo();

							info.setId(Tools.formatString(infos.get("id")));
							info.setCompany_name(Tools.formatString(infos
									.get("company_name")));
							info.setCompany_id(Tools.formatString(infos
									.get("company_id")));

							info.setNumber(Tools.formatString(infos
									.get("number")));

							info.setUsername(Tools.formatString(infos
									.get("username")));

							info.setAvatar(Tools.formatString(infos
									.get("avatar")));

							info.setIdentity(Tools.formatString(infos
									.get("identity")));

							info.setMobile(Tools.formatString(infos
									.get("mobile")));

							info.setClient_id(Tools.formatString(infos
									.get("client_id")));

							info.setGrap_num(Tools.formatString(infos
									.get("grap_num")));

							info.setOnline_time(Tools.formatString(infos
									.get("online_time")));

							// The profile is saved under the key user_info. The preferences are
							// committed after that, and then HomeActivity replaces this screen.
							MyApplication.getInstance().saveObject(info,
									"user_info");

							edit.commit();

							startAct(HomeActivity.class);
							finish();

						} else {
							T.showToast(mContext,
									Tools.formatString(datas
											.get("msg")));
						}

					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {

						ac_mHandler.sendEmptyMessage(1);

						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		params.put("mobile", mobile);
		params.put("password", password);
		// client_id is read from the push SDK that initView initialised.
		params.put("client_id", PushManager.getInstance().getClientid(mContext));
		params.put(HttpUtil.TIME, time);
		// Uses the same token scheme as the other requests: the MD5 of the seconds string plus
		// HttpUtil.KEY.
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, "");
		controller.getData(HttpUtil.LOGIN, params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can dismiss the keyboard. It is still passed on to super so the
		// touched view receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * rectangle in the window. The bounds are strict, so a touch exactly on an edge counts as
	 * outside. For example, a field at (40, 200) sized 300x50 spans x 40..340 and y 200..250. A
	 * touch at (100, 230) keeps the keyboard open, while one at (100, 300) hides it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * These four callbacks belong to the platform LocationListener interface and are left empty.
	 * Only the AMapLocation callback below stores anything.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Coordinates are published only for fixes whose error code is 0, so a failed fix keeps
		// the previous values.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			MyApplication.geoLat = amapLocation.getLatitude();
			MyApplication.geoLng = amapLocation.getLongitude();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location proxy that init created.
		mLocationManagerProxy.destroy();
	}

}
