/*
 * Shows an about screen whose injected rows send clicks to onClick, which opens the info or
 * feedback screen or pops a share panel. Sharing goes through ShareSDK with this activity as the
 * PlatformActionListener. Each callback becomes a Message for msgHand, which shows a failure or
 * success toast and then dismisses the panel.
 */
package com.dordalio.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.T;
import com.dordalio.view.ShareModel;
import com.dordalio.view.SharePopupWindow;

import java.util.HashMap;

/**
 * 关于Q递
 * 
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_about)
public class AboutActivity extends BaseActivity implements PlatformActionListener {

	@Override
	public void initView() {
		setTitle("关于Q递");
	}

	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	RelativeLayout rl_about;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	RelativeLayout rl_score;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	RelativeLayout rl_yj;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	RelativeLayout rl_share;// 分享

	@SuppressLint("NonConstantResourceId")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_about:
			startAct(AboutInfoActivity.class);
			break;
		case R.id.rl_share:
			showShare(rl_share);
			break;
		case R.id.rl_yj:
			startAct(TechnicalProblemsAct.class);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void showShare(View v) {
		// The SDK is initialised and a new popup built on every tap. The listener and share params
		// must be set before showShareWindow and showAtLocation display the popup.
		ShareSDK.initSDK(mContext);
		share = new SharePopupWindow(this);
		ShareModel model = new ShareModel();
		// 设置回调
		share.setPlatformActionListener(this);
		// 分享链接
		model.setUrl("https://www.baidu.com/");
		// 分享的标题
		model.setTitle("Q递");
		// 分享的内容
		model.setText("一个强大的App");
		share.initShareParams(model);
		share.showShareWindow();
		// 显示窗口
		share.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Kept so msgHand can dismiss the panel opened last; it stays null until the first share.
	 */
	private SharePopupWindow share;

	private Handler msgHand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 失败
				T.showToast(mContext, "分享失败");
				break;
			case 2:
				// 成功
				T.showToast(mContext, "分享成功");
				break;
			}
			// This runs for every message code, including 0 from onCancel, so a cancelled share
			// closes the panel without a toast.
			if (share != null) {
				share.dismiss();
			}
		};
	};

	public void onCancel(Platform arg0, int arg1) {
		// Each callback only posts a code (0 cancel, 1 error, 2 complete), so the toasts and
		// dismissal run on msgHand's thread, the main thread the activity was created on.
		android.os.Message msg = new android.os.Message();
		msg.what = 0;
		msgHand.sendMessage(msg);
	}

	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		android.os.Message msg = new android.os.Message();
		msg.what = 2;
		msg.arg2 = action;
		msg.obj = plat;
		msgHand.sendMessage(msg);
	}

	public void onError(Platform arg0, int arg1, Throwable arg2) {
		android.os.Message msg = new android.os.Message();
		msg.what = 1;
		msgHand.sendMessage(msg);
	}

}
