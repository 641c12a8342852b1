/*
 * Last registration screen: the user picks a badge photo from the camera or the gallery, crops it
 * to a 200×200 square, and sees it in iv_card; it is also saved as a jpg in card. Next posts the
 * profile fields and avatar path from the starting intent, plus both images, as a multipart
 * request. Status "1" sends the user to LoginActivity; otherwise the server's msg is shown.
 */
package com.dordalio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
import com.dordalio.tools.FileUtils;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 注册最后一步：上传工牌照片并提交全部资料
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_reg_chanage)
public class RegActivity_chanage extends BaseActivity {
	@InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
	ImageView iv_card;
	@InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
	Button btn_take;
	@InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
	Button btn_next;
	/**
	 * Null until a crop result is saved; btn_next refuses to submit while it is null.
	 */
	private File card;

	@Override
	public void initView() {
		setTitle("上传工牌");
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the image or the take button opens the same chooser; choice 0 is the camera,
			// and any other choice is the gallery.
			case R.id.iv_card:
			case R.id.btn_take:
				new AlertDialog.Builder(mContext).setItems(new String[]{"拍照", "从相册中选择"},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									takePhoto();
								} else {
									selectPhoto();
								}
							}
						}).show();
				break;
			case R.id.btn_next:
				if (card == null) {
					T.showTips(R.drawable.tips_warning, "请上传您的工牌照片", mContext);
				} else {
					register();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 提交注册
	 */
	private void register() {
		// Message 0 shows the loading dialog; both callbacks send 1 to dismiss it before handling
		// the reply.
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController con = new BaseGetDataController(mContext, new OnDataGetListener() {

			public void onGetDataSuccesed(ResponseEntity r) {
				ac_mHandler.sendEmptyMessage(1);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(r.getContentAsString());
				if (Tools.formatString(hashMap.get(HttpUtil.STATUS)).equals("1")) {
					T.showToast(mContext, "注册成功，请登录");
					startAct(LoginActivity.class);
					finish();
				} else {
					T.showToast(mContext, Tools.formatString(hashMap.get("msg")));
				}
			}

			public void onGetDataFailed(ResponseEntity r) {
				ac_mHandler.sendEmptyMessage(1);
				T.showToast(mContext, "网络错误");
			}
		});
		Intent in = getIntent();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("mobile", in.getStringExtra("mobile"));
		params.put("code", in.getStringExtra("code"));
		params.put("password", in.getStringExtra("password"));
		params.put("username", in.getStringExtra("username"));
		params.put("company_name", in.getStringExtra("company_name"));
		params.put("number", in.getStringExtra("numbers"));
		params.put("companyId", in.getStringExtra("companyId"));
		// The avatar extra must hold a file path; if it is missing, new File throws
		// NullPointerException.
		files.put("avatar", new File(in.getStringExtra("avatar")));
		files.put("card", card);
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		// No session exists before registration, so an empty session id is sent.
		params.put(HttpUtil.SESSIONID, "");
		con.getDatas(HttpUtil.REGISTER_C, params, files);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			switch (requestCode) {
				case 0:// 相机
					// The camera wrote its photo to the uri that takePhoto set, so that same uri
					// is cropped.
					cropImage(mImageCaptureUri);
					break;
				case 1:// 相册
					// The gallery returns the chosen image's uri in data.
					mImageCaptureUri = data.getData();
					cropImage(mImageCaptureUri);
					break;
				case 3:// 裁剪
					Bundle extras = data.getExtras();
					if (extras != null) {
						// cropImage asked for return-data, so the cropped bitmap comes back in the
						// extras under "data".
						Bitmap photo = (Bitmap) extras.get("data");
						iv_card.setImageBitmap(photo);
						card = FileUtils.saveBitmap(photo, String.valueOf(System.currentTimeMillis()));
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
