/*
 * Lists a fixed set of bank names in a grid and returns the tapped one to the caller. The adapter
 * reads straight from the banks array. onItemClick sends the name back as the "name" extra with
 * RESULT_OK and finishes, so the caller must start this screen for a result.
 */
package com.dordalio.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_banklist)
public class BankListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@InjectView
	GridView mGridView;

	/**
	 * Order matters, because grid positions index this array both when drawing cells and when
	 * returning a choice.
	 */
	private String[] banks = { "中国工商银行", "中国建设银行", "招商银行", "交通银行", "中国农业银行", "中国邮政储蓄银行", "中国光大银行", "中国银行",
			"中国民生银行", "中国平安银行", "浦发银行", "中信银行", "兴业银行", "华夏银行", "广发银行", "上海银行", "浙商银行", "宁波银行", "北京银行" };

	@Override
	public void initView() {
		setTitle("开户行选择");
		mGridView.setAdapter(new Myadapter());
		mGridView.setOnItemClickListener(this);
	}

	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return banks.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled cells keep their Holder in the view tag, so findViewById runs only once per
			// inflated cell.
			Holder holder;
			if (v == null) {
				holder = new Holder();
				v = LayoutInflater.from(mContext).inflate(R.layout.bank_item, null);
				holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			holder.tv_name.setText(banks[position]);
			return v;
		}

		class Holder {
			TextView tv_name;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = banks[position];
		Intent data = new Intent();
		data.putExtra("name", name);
		setResult(RESULT_OK, data);
		finish();
	}

}
