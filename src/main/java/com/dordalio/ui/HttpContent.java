/*
 * Shows the ac_http layout inside the shared body container and sets its title.
 */
package com.dordalio.ui;

import com.android.pc.ioc.inject.InjectLayer;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_http)
public class HttpContent extends BaseActivity {

	@Override
	public void initView() {
		setTitle("法律声明");
	}

}
