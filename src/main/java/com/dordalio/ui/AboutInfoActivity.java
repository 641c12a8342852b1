/*
 * Shows the ac_about_info layout inside the base body container and sets the screen title.
 */
package com.dordalio.ui;

import com.android.pc.ioc.inject.InjectLayer;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;

/**
 * 关于Q递
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_about_info)
public class AboutInfoActivity extends BaseActivity {
	@Override
	public void initView() {
		setTitle("关于Q递");
	}

}
