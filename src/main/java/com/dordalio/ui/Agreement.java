/*
 * Screen showing a legal statement, with its layout set inside the rl_body_main container.
 */
package com.dordalio.ui;

import com.android.pc.ioc.inject.InjectLayer;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;

@InjectLayer(value = R.layout.ac_agreement, parent = R.id.rl_body_main)
public class Agreement extends BaseActivity {

	@Override
	public void initView() {
		// The title reads "Legal Statement" in Chinese.
		setTitle("法律声明");
	}

}
