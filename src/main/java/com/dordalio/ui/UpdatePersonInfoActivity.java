/*
 * Edits one profile field chosen by the launching intent and reports the new value back. initView
 * reads the title and a "flag" extra and shows a right-hand "完成" button. rightClick either closes
 * the screen on empty input or calls addNickName, which posts the signed request to the endpoint
 * that flag selects. On a status of "1" it passes the text and flag to the onUpdateInfo callback
 * taken from PersonInfoActivity, then finishes.
 */
package com.dordalio.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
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
 * @description 昵称修改
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_update_info)
public class UpdatePersonInfoActivity extends BaseActivity {
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	@InjectView
	EditText et_input;
	private int flag;

	@Override
	public void initView() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		edit = sp.edit();
		String title = getIntent().getStringExtra("title");
		// Defaults to -1 when the extra is absent; only 0 (user name) and 1 (number) lead to a
		// request in addNickName.
		flag = getIntent().getIntExtra("flag", -1);
		if (!(title == null) && !("".equals(title))) {
			setTitle(title);
		}
		setRightVisible();
		setRightButtonSrc("完成");

	}

	@Override
	public void rightClick() {
		super.rightClick();
		String n = et_input.getText().toString().trim();
		// Empty or all-space input closes the screen without contacting the server.
		if (n == null || "".equals(n)) {
			finish();
		} else {
			addNickName();
		}
	}

	/**
	 * @description 添加昵称
	 */
	private void addNickName() {
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController mBaseGetDataController = new BaseGetDataController(
				mContext, new OnDataGetListener() {

					@Override
					public void onGetDataSuccesed(ResponseEntity entity) {
						ac_mHandler.sendEmptyMessage(1);
						String jsonStr = entity.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals(1 + "")) {
							T.showToast(mContext, "修改成功");
							// The input is read again here, when the response arrives, rather than
							// reusing the value that was sent.
							PersonInfoActivity.getUpdateInfo()
									.onInfo(et_input.getText().toString()
											.trim(), flag);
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
		String mdString = String.valueOf(System.currentTimeMillis()).substring(
				0, 10);
		params.put(HttpUtil.TIME, mdString);
		params.put(HttpUtil.TOKEN,
				MD5Util.MD5(mdString + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		// For any flag other than 0 or 1 neither branch runs, so no request is sent and neither
		// listener callback fires.
		if (flag == 0) {
			params.put("username", et_input.getText().toString().trim());
			mBaseGetDataController
					.getData(HttpUtil.UpdateUserNameInfo, params);
		} else if (flag == 1) {
			params.put("number", et_input.getText().toString().trim());
			mBaseGetDataController
					.getData(HttpUtil.UpdateUserNumberInfo, params);
		}

	}

	/**
	 * @description 更新信息
	 */
	public static interface onUpdateInfo {
		/**
		 * Receives the trimmed new value together with the flag that tells which field it belongs
		 * to.
		 */
		void onInfo(String info, int flag);
	}
}
