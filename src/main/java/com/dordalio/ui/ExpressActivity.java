/*
 * Lets the user pick one courier company from a grid and returns the choice to the calling screen.
 * initView requests the company list from the server, marks every entry unchecked and hands the
 * list to the adapter. Item taps leave exactly one entry checked, and the right title button
 * finishes with that entry's id and name in the result bundle. onItemClick edits the rows of the
 * field list, which is the list last passed to the adapter.
 */
package com.dordalio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.dordalio.adapter.ExpressAdapter;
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

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_express)
public class ExpressActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@InjectView
	GridView mGridView;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ExpressAdapter adapter;

	@Override
	public void initView() {
		setTitle("快递公司选择");
		setRightVisible();
		setRightButtonSrc("确定");

		GetCompanyList();

		adapter = new ExpressAdapter(mContext, list);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void rightClick() {
		super.rightClick();

		String companyName = "";
		String companyId = "";

		// Scans every row and keeps the last one whose isChecked is true. onItemClick leaves at
		// most one row checked, so this is the tapped company. If nothing was checked, both values
		// stay empty but the result is still RESULT_OK.
		for (int i = 0; i < adapter.getList().size(); i++) {

			if ((Boolean) adapter.getList().get(i).get("isChecked")) {
				companyName = Tools.formatString(adapter.getList().get(i)
						.get("company_name"));
				companyId = Tools.formatString(adapter.getList().get(i).get("id"));
			}

		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("companyId", companyId);
		bundle.putString("companyName", companyName);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

		finish();
	}

	private void GetCompanyList() {
		ac_mHandler.sendEmptyMessage(0);

		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSuccesed(ResponseEntity status) {

						ac_mHandler.sendEmptyMessage(1);

						String jsonStr = status.getContentAsString();

						HashMap<String, Object> datas = JsonUtil
								.parseJsonFinal(jsonStr);
						// A status of "1" means success. Any other value shows the server's msg
						// text instead.
						if (Tools.formatString(datas.get(HttpUtil.STATUS))
								.equals("1")) {
							// Replaces the field with the server's data array, so onItemClick and
							// the adapter work on the same list.
							list = (List<HashMap<String, Object>>) datas
									.get("data");

							// Seeds isChecked on each row, because rightClick casts that value to
							// Boolean and needs it present on every row.
							for (int i = 0; i < list.size(); i++) {
								list.get(i).put("isChecked", false);
							}

							adapter.setList(list);
							adapter.notifyDataSetChanged();
						} else {
							T.showToast(
									mContext,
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
		// Keeps the first ten digits of the millisecond clock, which are the whole seconds:
		// 1234567890123 becomes "1234567890".
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		params.put(HttpUtil.TIME, time);
		// The token is the MD5 of that seconds string followed by HttpUtil.KEY, and the session id
		// is sent empty.
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, "");
		controller.getData(HttpUtil.GetCompanyList, params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Single selection clears every flag, then sets the tapped one, so tapping position 2
		// leaves only row 2 checked.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("isChecked", false);
		}
		list.get(position).put("isChecked", true);
		adapter.notifyDataSetChanged();
	}

}
