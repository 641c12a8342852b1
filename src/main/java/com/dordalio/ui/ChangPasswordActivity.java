/*
 * Resets a password in two steps: the user requests an SMS code, then submits phone, new password
 * and code. Both requests go through BaseGetDataController with signed time and token parameters
 * and answer on OnDataGetListener. Status "1" means success; otherwise the server's msg is shown.
 * A successful SMS request starts a 60-second countdown: a Timer thread decrements count and posts
 * to mHandler, which greys out and relabels btn_code, then restores it and stops the timer.
 */
package com.dordalio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码页面
 */

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_chang_password)
public class ChangPasswordActivity extends BaseActivity {
	@InjectView
	EditText et_phone;
	@InjectView
	EditText et_password;
	@InjectView
	EditText et_code;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	Button btn_submit;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	Button btn_code;

	private SharedPreferences sp;

	@Override
	public void initView() {
		setTitle("忘记密码");
		// These are the private "userInfo" prefs, and only their sessionid is read, for the reset
		// request.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@SuppressLint("NonConstantResourceId")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			// Both buttons check the phone first, for empty and then for format via
			// Tools.isMobileNO. Only the submit path also requires a password.
			if (Tools.isNull(et_phone)) {
				T.showToast(mContext, "请输入手机号");
			} else {
				// 判断是否是手机号
				if (!Tools.isMobileNO(et_phone.getText().toString().trim())) {
					T.showToast(mContext, "非法的手机号");
				} else {
					// 发送验证码
					sendSms(et_phone.getText().toString().trim());
				}
			}
			break;
		case R.id.btn_submit:
			if (Tools.isNull(et_phone)) {
				T.showToast(mContext, "请输入手机号");
			} else {
				// 判断是否是手机号
				if (!Tools.isMobileNO(et_phone.getText().toString().trim())) {
					T.showToast(mContext, "非法的手机号");
				} else {
					if (Tools.isNull(et_password.getText().toString().trim())) {
						T.showToast(mContext, "请输入重置密码");
					} else {
						changePassword(et_phone.getText().toString().trim(), et_password.getText().toString().trim(), et_code
								.getText().toString().trim());
					}
				}
			}
			break;
		}
	}

	/**
	 * 
	 * 修改密码
	 */

	private void changePassword(String phone, String password, String code) {
		// Message 0 is paired with message 1, which each callback sends first, so ac_mHandler gets
		// a closing message whether the request succeeds or fails.
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {

			@Override
			public void onGetDataSuccesed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(1);
				String jsonStr = status.getContentAsString();
				HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
				if (Tools.formatString(data.get(HttpUtil.STATUS)).equals("1")) {
					T.showTips(R.drawable.tips_warning, "重置成功", mContext);
					finish();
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
		// Takes the first ten digits of the millisecond clock, which are Unix seconds while the
		// clock has 13 digits: 1700000000123 gives "1700000000".
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("mobile", phone);
		params.put("password", password);
		params.put("code", code);
		params.put(HttpUtil.TIME, time);
		// The token is MD5 of this time string followed by HttpUtil.KEY, so time and token must
		// come from the same value.
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		controller.getData(HttpUtil.ForgetPassword, params);
	}

	/**
	 * 获取短信
	 */
	private void sendSms(String mobile) {
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {

			@Override
			public void onGetDataSuccesed(ResponseEntity status) {
				ac_mHandler.sendEmptyMessage(1);
				String jsonStr = status.getContentAsString();
				HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
				if (Tools.formatString(data.get(HttpUtil.STATUS)).equals("1")) {
					T.showTips(R.drawable.tips_warning, "验证码发送成功", mContext);
					// 倒计时开始
					startCount();
					et_code.requestFocus();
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
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("mobile", mobile);
		params.put("type", "2");
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		// The SMS request sends an empty sessionid rather than the stored one the reset request
		// uses.
		params.put(HttpUtil.SESSIONID, "");
		controller.getData(HttpUtil.SENDSMS, params);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 倒计时开始
				btn_code.setEnabled(false);
				btn_code.setBackgroundColor(Color.GRAY);
				// arg1 carries the seconds left, counting from 59 down to 1.
				btn_code.setText(msg.arg1 + "秒");
				break;
			case 11:
				// 倒计时完成
				btn_code.setEnabled(true);
				btn_code.setBackgroundResource(R.drawable.code);
				btn_code.setText("验证码");
				// Cancelling both task and timer stops the ticks; startCount builds fresh ones for
				// the next request.
				tk.cancel();
				tm.cancel();
				break;
			}
		};
	};
	private Timer tm;
	private TimerTask tk;
	/**
	 * The timer thread decrements this, and it is reset to 60 after the last tick so the next
	 * countdown starts full.
	 */
	private int count = 60;

	/**
	 * 倒计时 获取手机验证码
	 */
	private void startCount() {
		tm = new Timer();
		tk = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				// Decrementing before the check means the first tick, run at once, shows 59. The
				// 60th tick, about 59 s later, reaches 0, posts 11 and resets count to 60.
				count -= 1;
				if (count > 0) {
					msg.arg1 = count;
					msg.what = 0;
					msg.obj = count;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(11);
					count = 60;
				}
			}
		};
		// With delay 0 and period 1000 ms, the first tick runs immediately and then once a second
		// on the Timer's own thread.
		tm.schedule(tk, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown if the screen closes mid-count, so the timer thread stops posting to
		// mHandler.
		if (tm != null) {
			tm.cancel();
		}
		super.onDestroy();
	}

}
