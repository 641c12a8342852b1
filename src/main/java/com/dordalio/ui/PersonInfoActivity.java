/*
 * Shows the signed-in courier's profile and lets the user change the avatar, name, job number and
 * company, or log out. initView fills the views from the launching Intent's extras. onClick routes
 * each row to another screen, the photo popup or the logout dialog. Results come back through
 * onActivityResult or through onInfo. Each server call signs its parameters with a seconds
 * timestamp, an MD5 token and the stored sessionid, all read from the "userInfo" preferences. A
 * response status of "2" forces a logout through clert.
 */
package com.dordalio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.dordalio.application.ApplicationManager;
import com.dordalio.application.MyApplication;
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
import com.dordalio.view.CircleImageView;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tongyu.qexpress.dialog.CustomDialog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 个人信息界面
 */
@InjectLayer(value = R.layout.ac_person_info, parent = R.id.rl_body_main)
public class PersonInfoActivity extends BaseActivity implements UpdatePersonInfoActivity.onUpdateInfo {

	@InjectView
	TextView tv_company, tv_phone, tv_number, tv_nickname;
	/**
	 * Holds the "userInfo" preferences, which the requests read for "sessionid" and "online_time".
	 */
	private SharedPreferences sp;
	/**
	 * One editor is shared by clert and the logout callbacks, which clear every stored key with
	 * it.
	 */
	private SharedPreferences.Editor edit;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	RelativeLayout rl_number, rl_address, person_icon, rl_nick, rl_about;
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	Button btn_logout;
	@InjectView
	CircleImageView iv_personIcon;
	/**
	 * Set to the current instance in initView and returned by getUpdateInfo, so the most recently
	 * initialized screen receives onInfo callbacks.
	 */
	public static UpdatePersonInfoActivity.onUpdateInfo updateInfo;
	/**
	 * Written when a crop result is saved and read by UpdateUserAvatarInfo, so it must be assigned
	 * before the upload starts.
	 */
	private File file;
	private String nick = "", company_name = "", number = "", mobile = "",
			avatar = "";

	@Override
	public void initView() {

		setTitle("个人信息");
		ApplicationManager.addActivity(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		edit = sp.edit();
		updateInfo = this;
		Intent intent = getIntent();
		nick = intent.getStringExtra("nick");
		company_name = intent.getStringExtra("company_name");
		number = intent.getStringExtra("number");
		mobile = intent.getStringExtra("mobile");
		avatar = intent.getStringExtra("avatar");
		// The avatar extra is a relative path joined onto HttpUtil.BASE_HTTP, with R.drawable.defa
		// passed in the display options.
		ImageLoader.getInstance().displayImage(
				HttpUtil.BASE_HTTP + avatar,
				iv_personIcon,
				MyApplication.getInstance().getOptions(
						R.drawable.defa));
		tv_nickname.setText(nick);
		tv_company.setText(company_name);
		// Masks the middle of the phone number, so 13812345678 becomes 138****5678. mobile must be
		// non-null and at least 11 characters long, or substring throws.
		String ph1 = mobile.substring(0, 3);
		String ph2 = mobile.substring(7, 11);
		tv_phone.setText(ph1 + "****" + ph2);
		tv_number.setText(number);
	}

	/**
	 * Bound to the clickable rows and the logout button through the injection annotations on the
	 * fields.
	 */
	public void onClick(View v) {

		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.rl_about:// 关于
			startAct(AboutActivity.class);
			break;
		case R.id.person_icon:// 个人头像
			new PopupWindows(mContext, v);
			break;
		case R.id.rl_nick:// 昵称
			// Flag 0 (name) and flag 1 (job number) match the cases in onInfo that update
			// tv_nickname and tv_number.
			bundle.putString("title", "姓名");
			bundle.putInt("flag", 0);
			startAct(UpdatePersonInfoActivity.class, bundle);
			break;
		case R.id.rl_number:// 工号
			bundle.putString("title", "工号");
			bundle.putInt("flag", 1);
			startAct(UpdatePersonInfoActivity.class, bundle);
			break;
		case R.id.rl_address:// 公司
			// Request code 10 is handled in onActivityResult, which reads the chosen companyId and
			// companyName.
			startActivityForResult(new Intent(mContext, ExpressActivity.class), 10);
			break;

		case R.id.btn_logout:
			showDialogLogout();
			break;
		default:

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 1:// 从图库获取
			try {

				// The gallery result's URI is passed on to cropping. The crop result comes back as
				// request code 3.
				mImageCaptureUri = data.getData();

				cropImage(mImageCaptureUri);

			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case 3:// 裁剪完成
			try {
				// Reads the cropped image from the "data" extra, saves it under the current
				// millisecond time as its name, and then uploads it.
				Bundle bdata = data.getExtras();
				if (bdata != null) {
					Bitmap bitmap = (Bitmap) bdata.get("data"); // 裁剪之后的图片
					String fileNames = String.valueOf(System
							.currentTimeMillis()); // 以系统时间给图片命名
					file = FileUtils.saveBitmap(bitmap, fileNames);
					/** 在这里上传头像到网站 **/
					UpdateUserAvatarInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 10:// 更换公司信息

			if (data != null) {
				try {
					String companyId = data.getStringExtra("companyId");
					String companyName = data.getStringExtra("companyName");
					// The label changes before the server call, so it shows the new company even
					// if CompanyInfoId later fails.
					tv_company.setText(companyName);
					CompanyInfoId(companyId, companyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 0:// 拍照获取数据
			try {
				// The camera result carries no URI of its own, so this case crops whatever
				// mImageCaptureUri already holds.
				cropImage(mImageCaptureUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	/**
	 * 上传头像
	 */
	private void UpdateUserAvatarInfo() {
		// Message 0 is sent before the request, and message 1 is sent in both the success and
		// failure callbacks.
		ac_mHandler.sendEmptyMessage(0);

		BaseGetDataController baseGetDataController = new BaseGetDataController(
				mContext, new OnDataGetListener() {
					@Override
					public void onGetDataSuccesed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						String result = r.getContentAsString();
						HashMap<String, Object> params = JsonUtil
								.parseJsonFinal(result);
						if (Tools.formatString(params.get(HttpUtil.STATUS))
								.equals("1")) {
							T.showTips(R.drawable.tips_warning, "上传成功",
									mContext);
							// On status "1" the response's "data" map holds the new relative
							// avatar path. The full URL is shown here and passed to
							// MyCenterActivity's onRefreshImage listener.
							HashMap<String, Object> map = (HashMap<String, Object>) params
									.get("data");
							String url = HttpUtil.BASE_HTTP
									+ Tools.formatString(map.get("avatar"));
							ImageLoader.getInstance().displayImage(url,
									iv_personIcon);
							MyCenterActivity.getRefreshImage().onRefresh(url);
						} else if (Tools.formatString(params.get(HttpUtil.STATUS))
								.equals("2")) {
							clert();
						} else {
							T.showToast(mContext,
									Tools.formatString(params.get("msg")));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						T.showToast(mContext, "网络错误");
					}
				});
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();

		HashMap<String, File> hashMap = new HashMap<String, File>();

		// Keeps the first 10 digits of the 13-digit millisecond clock, which gives whole seconds.
		// The token is the MD5 of that string followed by HttpUtil.KEY.
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		// The avatar file goes in its own map of file parts, while the signed text fields go in
		// the ordered map.
		hashMap.put("avatar", file);
		linkedHashMap.put(HttpUtil.TIME, time);
		linkedHashMap.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));

		linkedHashMap.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		baseGetDataController.getData(
				HttpUtil.UpdateUserAvatarInfo,
				linkedHashMap, hashMap);

	}

	/**
	 * Handles status "2". It clears all preferences, exits the app's activities, turns off push
	 * and opens LoginActivity with a notice that the account is logged in elsewhere.
	 */
	private void clert() {
		edit.clear();
		edit.commit();
		ApplicationManager.AppExit();
		PushManager.getInstance().turnOffPush(mContext);
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		T.showTips(R.drawable.tips_warning, "帐号已在别处登录\n您已被迫下线", mContext);
	}

	/**
	 * Returns the instance most recently set in initView, or null if none has run yet.
	 */
	public static UpdatePersonInfoActivity.onUpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * Flag 0 updates the name and flag 1 updates the job number. Any other flag changes nothing.
	 */
	@Override
	public void onInfo(String data, int flag) {

		switch (flag) {
		case 0:
			tv_nickname.setText(data);
			break;
		case 1:
			tv_number.setText(data);
			break;
		}
	}

	/**
	 * 更换公司
	 */
	private void CompanyInfoId(String companyId, String c_name) {
		ac_mHandler.sendEmptyMessage(0);

		BaseGetDataController baseGetDataController = new BaseGetDataController(
				mContext, new OnDataGetListener() {
					@Override
					public void onGetDataSuccesed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						final String result = r.getContentAsString();
						HashMap<String, Object> params = JsonUtil
								.parseJsonFinal(result);
						// Status "1" needs no action, because the label was already updated in
						// onActivityResult.
						if (Tools.formatString(params.get(HttpUtil.STATUS))
								.equals("1")) {

						} else if (Tools.formatString(params.get(HttpUtil.STATUS))
								.equals("2")) {
							clert();
						} else {
							T.showToast(mContext,
									Tools.formatString(params.get("msg")));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		linkedHashMap.put(HttpUtil.TIME, time);
		linkedHashMap.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));

		linkedHashMap.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		// Sends both the id and the display name of the chosen company along with the signed
		// fields.
		linkedHashMap.put("companyId", companyId);
		linkedHashMap.put("company_name", c_name);
		baseGetDataController.getData(
				HttpUtil.UpdateUserCompanyIdInfo,
				linkedHashMap);
	}

	/**
	 * 上传在线时间
	 */
	private void UpdateOnlineTime() {

		BaseGetDataController baseGetDataController = new BaseGetDataController(
				mContext, new OnDataGetListener() {

					@Override
					public void onGetDataSuccesed(ResponseEntity r) {

						String result = r.getContentAsString();
						HashMap<String, Object> params = JsonUtil
								.parseJsonFinal(result);
						// Statuses "1" and "2" are both treated as a completed logout, clearing
						// preferences and returning to LoginActivity. Unlike Logout, this callback
						// does not call clert.
						if (Tools.formatString(params.get(HttpUtil.STATUS))
								.equals("1")) {
							T.showTips(R.drawable.tips_warning, "注销登录成功",
									mContext);
							edit.clear();
							edit.commit();
							startAct(LoginActivity.class);
							ApplicationManager.AppExit();
							PushManager.getInstance().turnOffPush(mContext);
						} else if (Tools.formatString(params.get(HttpUtil.STATUS))
								.equals("2")) {
							T.showTips(R.drawable.tips_warning, "注销登录成功",
									mContext);
							edit.clear();
							edit.commit();
							startAct(LoginActivity.class);
							ApplicationManager.AppExit();
							PushManager.getInstance().turnOffPush(mContext);
						} else {
							T.showToast(mContext,
									Tools.formatString(params.get("msg")));
						}

					}

					@Override
					public void onGetDataFailed(ResponseEntity r) {
						T.showToast(mContext, "网络错误");

					}
				});
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		linkedHashMap.put(HttpUtil.TIME, time);
		// online_time must hold a whole-seconds number. If it is missing, parseLong("") throws
		// NumberFormatException before any request is sent.
		String online_time = sp.getString("online_time", "");
		long currentTime = Long.parseLong(time);
		long beginTime = Long.parseLong(online_time);
		// The elapsed online time in seconds: an online_time of "1000" with a time of "4600" sends
		// "3600".
		long diff = currentTime - beginTime;
		linkedHashMap.put("onlineTime", diff + "");
		linkedHashMap.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));

		linkedHashMap.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		baseGetDataController.getData(
				HttpUtil.UpdateOnlineTime,
				linkedHashMap);
	}

	/**
	 * 注销登录
	 */
	private void Logout() {
		// Computes onlineTime the same way as UpdateOnlineTime and sends it with the signed logout
		// request. It also fails with NumberFormatException if online_time is empty.
		ac_mHandler.sendEmptyMessage(0);
		BaseGetDataController baseGetDataController = new BaseGetDataController(
				mContext, new OnDataGetListener() {

					@Override
					public void onGetDataSuccesed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						String result = r.getContentAsString();
						HashMap<String, Object> params = JsonUtil
								.parseJsonFinal(result);
						// Status "1" clears the preferences, opens LoginActivity, closes the app's
						// activities and turns off push. Status "2" is routed to clert instead.
						if (Tools.formatString(params.get(HttpUtil.STATUS))
								.equals("1")) {
							T.showTips(R.drawable.tips_warning, "注销登录成功",
									mContext);
							edit.clear();
							edit.commit();
							startAct(LoginActivity.class);
							ApplicationManager.AppExit();
							PushManager.getInstance().turnOffPush(mContext);
						} else if (Tools.formatString(params.get(HttpUtil.STATUS))
								.equals("2")) {
							clert();
						} else {
							T.showToast(mContext,
									Tools.formatString(params.get("msg")));
						}

					}

					@Override
					public void onGetDataFailed(ResponseEntity r) {
						ac_mHandler.sendEmptyMessage(1);
						T.showToast(mContext, "网络错误");

					}
				});
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		String time = String.valueOf(System.currentTimeMillis()).substring(0,
				10);
		String online_time = sp.getString("online_time", "");
		long currentTime = Long.parseLong(time);
		long beginTime = Long.parseLong(online_time);
		long diff = currentTime - beginTime;
		linkedHashMap.put("onlineTime", diff + "");
		linkedHashMap.put(HttpUtil.TIME, time);
		linkedHashMap.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));

		linkedHashMap.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		baseGetDataController.getData(
				HttpUtil.Logout,
				linkedHashMap);
	}

	/**
	 * 注销登录确认框
	 */
	private void showDialogLogout() {

		// The dialog is three quarters of the screen width and a quarter of its height, so a 1080
		// by 1920 screen gives 810 by 480.
		CustomDialog dialog = new CustomDialog(mContext,
				(MyApplication.screenWidth * 3 / 4),
				(MyApplication.screenHeight / 4), R.layout.windows_logout,
				R.style.Theme_dialog);

		Button dismiss = (Button) dialog.findViewById(R.id.dismiss);
		Button confirm = (Button) dialog.findViewById(R.id.confirm);

		dismiss.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Confirm starts the logout request and then closes the dialog. The result is handled in
		// Logout's callbacks.
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logout();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Implemented elsewhere and obtained through MyCenterActivity.getRefreshImage. It receives the
	 * full avatar URL after a successful upload.
	 */
	public interface onRefreshImage {

		void onRefresh(String url);

	}

	/**
	 * A full-screen photo-source chooser that shows itself from its constructor, anchored at the
	 * bottom of the given parent view.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			super(mContext);

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set together with focusable and outside-touchable, so that
			// a touch outside the content dismisses the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// Camera and gallery both dismiss the popup after starting their picker. Their results
			// return as request codes 0 and 1 in onActivityResult.
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();// 从相机获取
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhoto();// 从图库获取
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
