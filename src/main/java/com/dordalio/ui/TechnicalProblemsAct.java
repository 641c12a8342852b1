/*
 * Collects free-text feedback and posts it to the server. initView opens the "userInfo"
 * preferences and ties the submit button's enabled state to whether the input is empty. onClick
 * validates the trimmed text and hands it to giveQdisuggestion. That method builds a signed
 * parameter map and sends it through a BaseGetDataController, whose listener reports the outcome
 * and closes the screen on success.
 */
package com.dordalio.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * @description 技术问题
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_techpro)
public class TechnicalProblemsAct extends BaseActivity {

	/**
	 * Opened in initView and read only for the "sessionid" sent with the request.
	 */
	private SharedPreferences sp;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	Button btn_submit;
	@InjectView
	EditText et_content;

	@Override
	public void initView() {
		setTitle("问题反馈");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This uses the untrimmed length, so text made only of spaces still enables the
				// button; onClick catches that case.
				if (s.length() != 0) {
					btn_submit.setBackgroundResource(R.drawable.ks_an_srwc);
					btn_submit.setEnabled(true);
				} else {
					btn_submit.setBackgroundResource(R.drawable.ks_an);
					btn_submit.setEnabled(false);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String content = et_content.getText().toString().trim();
			// Trimming here catches input like "   ", which enabled the button but would otherwise
			// send an empty message.
			if (content == null || "".equals(content)) {
				T.showToast(mContext, "请提出您的宝贵意见哟~");
			} else {
				giveQdisuggestion(content);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * @param content
	 * @description 问题反馈
	 */
	private void giveQdisuggestion(String content) {
		// Message 0 goes out before the request, and each of the two callbacks sends 1, so every
		// request that starts is matched by one 1.
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController mBaseGetDataController = new BaseGetDataController(
				mContext, new OnDataGetListener() {

					@Override
					public void onGetDataSuccesed(ResponseEntity entity) {
						ac_mHandler.sendEmptyMessage(1);
						String jsonStr = entity.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						// Only a status that formats to "1" counts as success; any other value
						// shows the server's "msg" text and keeps the screen open.
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals(1 + "")) {
							T.showToast(mContext, "提交成功");
							finish();
						} else {
							T.showToast(mContext,
									Tools.formatString(data.get("msg")));
						}

					}

					@Override
					public void onGetDataFailed(ResponseEntity entity) {
						ac_mHandler.sendEmptyMessage(1);
						T.showToast(mContext, "网络错误");
					}
				});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The first ten digits of the millisecond clock are the whole seconds, e.g. 1234567890123
		// becomes "1234567890". The same string goes into TIME and into the MD5 for TOKEN, so both
		// must come from this one value.
		String mdString = String.valueOf(System.currentTimeMillis()).substring(
				0, 10);
		params.put("content", content);
		params.put(HttpUtil.TIME, mdString);
		params.put(HttpUtil.TOKEN,
				MD5Util.MD5(mdString + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		mBaseGetDataController.getData(HttpUtil.giveQdisuggestion, params);
	}
}
