/*
 * Collects a withdrawal request and submits it to the server. initView opens the "userInfo"
 * preferences and calls getWithdrawal, which queries the fund log. onClick either validates the
 * five form fields before Withdrawal posts them, opens MoneyHttpActivity, or starts
 * BankListActivity, whose chosen bank name comes back through onActivityResult. Every request
 * carries the same TIME, TOKEN and SESSIONID fields. A status of "2" on submission triggers clert,
 * which wipes the stored preferences and opens the login screen.
 */
package com.dordalio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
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
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @description 提现界面
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_withdraw)
public class WithdrawActivity extends BaseActivity {

	@InjectView
	EditText et_money, et_accout, et_accout_name, et_phone;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	Button btn_submit;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	TextView tv_http, et_bankName;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	@InjectView
	ListView lv;

	@Override
	public void initView() {
		setTitle("申请提现");

		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		edit = sp.edit();
		getWithdrawal();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String amount = et_money.getText().toString().trim();
			String bank_account = et_accout.getText().toString().trim();
			String account_name = et_accout_name.getText().toString().trim();
			String bank = et_bankName.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			// Checks run in form order and stop at the first empty field, so only one toast
			// appears per tap.
			if (Tools.isNull(amount)) {
				T.showToast(mContext, "请输入提现金额");
				return;
			}
			if (Tools.isNull(bank_account)) {
				T.showToast(mContext, "请输入银行帐户");
				return;
			}
			if (Tools.isNull(account_name)) {
				T.showToast(mContext, "请输入户名");
				return;
			}
			if (Tools.isNull(bank)) {
				T.showToast(mContext, "请选择开户行");
				return;
			}
			if (Tools.isNull(phone)) {
				T.showToast(mContext, "请输入联系方式");
				return;
			}
			Withdrawal(amount, bank_account, account_name, bank, phone);
			break;
		case R.id.tv_http:
			startAct(MoneyHttpActivity.class);
			break;
		case R.id.et_bankName:
			Intent intent = new Intent();
			intent.setClass(mContext, BankListActivity.class);
			// Request code 10 is the one onActivityResult looks for to fill in the bank name.
			startActivityForResult(intent, 10);
			break;
		}
	}

	/**
	 * @description 申请提现
	 */
	private void Withdrawal(String amount, String bank_account,
			String account_name, String bank, String phone) {
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController mBaseGetDataController = new BaseGetDataController(
				mContext, new OnDataGetListener() {

					@Override
					public void onGetDataSuccesed(ResponseEntity entity) {
						ac_mHandler.sendEmptyMessage(1);
						String jsonStr = entity.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						// There are three outcomes: "1" shows a tip and closes the screen, "2"
						// runs clert, and any other status shows the server's "msg".
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals(1 + "")) {
							T.showTips(R.drawable.tips_warning,
									"申请成功\n我们会在三个工作日之内处理您的提现申请！", mContext);
							finish();
						} else if (Tools.formatString(
								data.get(HttpUtil.STATUS)).equals(2 + "")) {
							clert();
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
		// LinkedHashMap keeps insertion order, so the signing fields come first and the form
		// values follow in the order they are put.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		String mdString = String.valueOf(System.currentTimeMillis()).substring(
				0, 10);
		params.put(HttpUtil.TIME, mdString);
		params.put(HttpUtil.TOKEN,
				MD5Util.MD5(mdString + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		params.put("amount", amount);
		params.put("bank_account", bank_account);
		params.put("account_name", account_name);
		params.put("bank", bank);
		params.put("phone", phone);
		mBaseGetDataController.getData(HttpUtil.Withdrawal, params);
	}

	private void clert() {
		// Clears every stored key, including "sessionid". commit writes synchronously before the
		// login screen starts, so any later request from this class sends an empty session id.
		edit.clear();
		edit.commit();
		PushManager.getInstance().turnOffPush(mContext);
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		ApplicationManager.AppExit();
		T.showTips(R.drawable.tips_warning, "帐号已在别处登录\n您已被迫下线", mContext);
	}

	/**
	 * @description 提现查询
	 */
	private void getWithdrawal() {
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController mBaseGetDataController = new BaseGetDataController(
				mContext, new OnDataGetListener() {

					@Override
					public void onGetDataSuccesed(ResponseEntity entity) {
						ac_mHandler.sendEmptyMessage(1);
						String jsonStr = entity.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						// The query result is only checked for failure. A status other than "1"
						// shows the server's "msg", and a successful response changes nothing on
						// screen.
						if (!Tools.formatString(data.get(HttpUtil.STATUS))
								.equals(1 + "")) {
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
		// Asks for the first page of type 2 entries from the fund log.
		params.put(HttpUtil.PAGE, "1");
		params.put("type", 2 + "");
		mBaseGetDataController.getData(HttpUtil.FundLog, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no intent, leaves the current bank name
		// unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 10:
				if (!(data == null)) {
					String name = data.getStringExtra("name");
					et_bankName.setText(name);
				}
				break;
			}

		}
	}
}
