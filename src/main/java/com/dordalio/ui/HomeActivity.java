/*
 * Runs the courier home screen: it shows the account's grab count and online time, lists server
 * messages that can be deleted, switches between taking and not taking orders, and reports the
 * device position. onCreate binds the views, starts OrderTimeService, begins location updates,
 * reports the current coordinates once and asks the server for the latest version, which can lead
 * to a signature-checked APK download and install. Each request carries a ten-digit time, an MD5
 * token of that time plus HttpUtil.KEY, and a session id. The message, order-state and location
 * calls treat status "1" as success and "2" as a forced logout handled by clert. onResume redraws
 * the buttons and mode labels from the order state and grab type kept in the "userInfo"
 * preferences.
 */
package com.dordalio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.pc.ioc.internet.ResponseEntity;
import com.dordalio.adapter.MsgAdapter;
import com.dordalio.application.ApplicationManager;
import com.dordalio.application.MyApplication;
import com.dordalio.entity.UserInfo;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.R;
import com.dordalio.service.OrderTimeService;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.igexin.sdk.PushManager;
import com.tongyu.qexpress.dialog.CustomDialog;
import com.tongyu.qexpress.dialog.ShowProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class HomeActivity extends Activity implements OnClickListener,
		SynthesizerListener, AMapLocationListener {

	/**
	 * Kept so the anonymous listeners and dialogs can reach the activity as a Context.
	 */
	private Context mContext;
	private FrameLayout fr_my;
	private FrameLayout fl_right;
	private LinearLayout ll_mode;
	private Button btn_mode, order_receiving, no_Receiving;
	private ShowProgressDialog dialog, msgDialog;
	private UserInfo info;
	private LocationManagerProxy mLocationManagerProxy;
	private TextView gp_num, tv_online_time, tv_shisi, tv_sub;
	private ListView lv;
	private MsgAdapter adapter;
	/**
	 * Message rows shared with the adapter; Messages replaces the whole list with the server's,
	 * and deleteMsg removes single rows from it.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * The "userInfo" preferences hold the session id, isOrder and spgrap_type, and clert wipes
	 * them all.
	 */
	private SharedPreferences sp;
	/**
	 * Created in initViews, so any callback that calls clert or UpdateGrapState relies on
	 * initViews having run first.
	 */
	private Editor edit;
	/**
	 * Time of the last back press; it starts at 0, so the first press is always more than 2000 ms
	 * after it and only shows the tip.
	 */
	private long mExitTime;
	/**
	 * Tick counter for the timer in startCountGetNumber; it runs from 1 to 6 and then resets.
	 */
	private int getcount = 0;
	Timer tms;
	TimerTask tks;

	private Intent service = null;
	public String SDPATH = Environment.getExternalStorageDirectory() + "/QcourierApk/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the app is relaunched from the launcher while its task already has a root, this extra
		// instance closes before inflating a layout, so a second home screen is not stacked on the
		// running one.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		setContentView(R.layout.ac_home);
		mContext = this;
		dialog = getProDialog();
		msgDialog = getMsgProDialog();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		ApplicationManager.addActivity(this);

		// The location request in init comes before the view binding.
		init();
		// initViews also creates the preferences editor used later by clert and UpdateGrapState.
		initViews();

		service = new Intent(this, OrderTimeService.class);
		startService(service);

		// The adapter gets deleteMsgData, so a delete in a row goes back through deleteMsg here.
		adapter = new MsgAdapter(this, list, deleteMsgData);
		lv.setAdapter(adapter);
		// Reports whatever coordinates MyApplication holds now; fresh fixes from onLocationChanged
		// report again later.
		UpdateLocation();
		// Runs last, so the update prompt can appear on top of the finished home screen.
		checkVersion();
	}

	/**
	 * Asks the server for the newest version code and a download URL, and offers an update when
	 * the code differs from the installed one. The request sends type "2" and an empty session id,
	 * and it needs no login.
	 */
	private void checkVersion() {
		BaseGetDataController controller = new BaseGetDataController(
				mContext, new OnDataGetListener() {
					@SuppressWarnings("unchecked")
					public void onGetDataSuccesed(ResponseEntity status) {
						dialog.dismiss();
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals("1")) {
							HashMap<String, Object> item = (HashMap<String, Object>) data.get("data");
							String last_version = Tools.formatString(item.get("last_version"));
							String url = Tools.formatString(item.get("url"));
							// last_version is parsed as an integer version code, the same kind of
							// number getVersionCode returns.
							int newCode = Integer.parseInt(last_version);
							int oldCode = getVersionCode(mContext);
							// Any difference prompts, whether the server's code is higher or
							// lower; getVersionCode returning 0 on failure makes every nonzero
							// server code differ.
							if(oldCode != newCode){
								showDialogUpdateVersion(url);
							}
						}
					}

					public void onGetDataFailed(ResponseEntity status) {
						T.showToast(mContext, "网络错误");
					}
				});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// currentTimeMillis has 13 digits, so keeping the first ten drops the milliseconds and
		// leaves whole seconds; the same value goes into the MD5 token so the server can check
		// both.
		final String time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		params.put("type", "2");
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5((time + HttpUtil.KEY)));
		params.put(HttpUtil.SESSIONID, "");
		controller.getData(HttpUtil.changeVersion, params);
	}

	/**
	 * Reads versionCode of the running package from PackageManager, and returns 0 if the package
	 * cannot be found.
	 */
	public int getVersionCode(Context context) {// 获取版本号
		int i = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Reuses the logout layout as a two-button prompt sized to three quarters of the screen width
	 * and a third of its height; only the confirm button starts downLoadApk.
	 */
	private void showDialogUpdateVersion(final String url) {
		final CustomDialog dialog = new CustomDialog(mContext,
				MyApplication.screenWidth * 3 / 4, MyApplication.screenHeight / 3,
				R.layout.windows_logout, R.style.Theme_dialog);
		Button dismiss = (Button) dialog.findViewById(R.id.dismiss);
		Button confirm = (Button) dialog.findViewById(R.id.confirm);
		TextView txt_msg = (TextView) dialog.findViewById(R.id.txt_title);
		dismiss.setText("稍候在说");
		confirm.setText("立即更新");
		txt_msg.setText("检测到新版本\n是否立即下载更新？");
		dismiss.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				downLoadApk(url);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Downloads on a new thread while a horizontal ProgressDialog shows the byte count. The file
	 * is installed only if it exists and passes isSignedLikeThisApp. A signature mismatch deletes
	 * the file and returns with no message. Unmounted storage or any exception ends in a failure
	 * toast posted back to the UI thread.
	 */
	protected void downLoadApk(final String url) {
        // 进度条，在下载的时候实时更新进度
        final ProgressDialog pd; // 进度条对话框
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
        
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(url, pd);
                    pd.dismiss(); //结束掉进度条对话框
                    if (file != null && !isSignedLikeThisApp(file)) {
                        file.delete();
                        return;
                    }
                    // getFileFromServer returns null only when external storage is not mounted,
                    // and this turns that case into the shared failure path.
                    if (file == null) {
                        throw new IOException("external storage not mounted");
                    }
                    install(file,mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            T.showToast(mContext, "下载更新失败");
                        }
                    });
                }
            }}.start();
    }

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and its signature set equals the installed one. Comparing HashSets ignores
	 * order and duplicates. Any missing piece or a lookup failure gives false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the system installer for the file through an ACTION_VIEW intent with the APK MIME
	 * type; FLAG_ACTIVITY_NEW_TASK lets it start from whatever context is passed.
	 */
	private void install(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");   
		context.startActivity(intent);
	}
	
	/**
	 * Streams the URL into a new .apk in the external storage root, or returns null when storage
	 * is not mounted. The dialog's maximum is the Content-Length, which HttpURLConnection reports
	 * as -1 when unknown. Progress is the running byte total.
	 */
	public  File getFileFromServer(String path, ProgressDialog pd) throws Exception{
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            URL url = new URL(path);
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小 
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // The name joins the integer index of the last '/' in the path with the current
            // millisecond count. For example, a slash at index 20 gives "20" followed by the
            // millis and ".apk".
            File file = new File(Environment.getExternalStorageDirectory(), path.lastIndexOf("/")+ System.currentTimeMillis()+ ".apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Reads in 1024-byte chunks; total grows by each chunk's actual length, so a last
            // short read counts correctly.
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            try {
                while((len =bis.read(buffer))!=-1){
                    fos.write(buffer, 0, len);
                    total+= len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
            } finally {
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        }else{
            return null;
        }
    }

	/**
	 * Callback the adapter invokes with the row map the user chose to delete.
	 */
	private MsgAdapter.onDeleteMsgData deleteMsgData = new MsgAdapter.onDeleteMsgData() {
		public void onDeleteMsg(HashMap<String, Object> hashMap) {
			deleteMsg(hashMap);
		}
	};

	/**
	 * Deletes one message on the server by its "id" value, and removes the row from the local list
	 * only after the server answers status "1".
	 */
	private void deleteMsg(final HashMap<String, Object> hashMap) {
		msgDialog.show();
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {
					@SuppressWarnings("unchecked")
					public void onGetDataSuccesed(ResponseEntity status) {
						msgDialog.dismiss();
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals("1")) {
							// Removes by map equality, so the exact map object from the adapter's
							// row matches.
							list.remove(hashMap);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						} else if (Tools.formatString(data.get(HttpUtil.STATUS)).equals("2")) {
							clert();
						}else {
							T.showToast(mContext, Tools.formatString(data.get("msg")));
						}
					}

					public void onGetDataFailed(ResponseEntity status) {
						msgDialog.dismiss();
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		final String time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		params.put("messageId", Tools.formatString(hashMap.get("id")));
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		controller.getData(HttpUtil.DelMessage, params);
	}

	/**
	 * Handles a status "2" forced logout. It wipes every saved preference, including the session
	 * id, and turns off push. It stops OrderTimeService, opens LoginActivity and then calls
	 * ApplicationManager.AppExit.
	 */
	private void clert() {
		edit.clear();
		edit.commit();
		PushManager.getInstance().turnOffPush(mContext);
		T.showTips(R.drawable.tips_warning, "帐号已在别处登录\n您已被迫下线", mContext);
		if(service != null){
			stopService(service);
		}
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		ApplicationManager.AppExit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns push back on each time the screen returns, since clert and the back-to-exit path
		// turn it off.
		boolean turnedOn = PushManager.getInstance().isPushTurnedOn(mContext);
		if(!turnedOn){
			PushManager.getInstance().turnOnPush(this);
		}
		
		// Reads the cached user object saved under "user_info" to fill the grab count and online
		// time.
		info = (UserInfo) MyApplication.getInstance().readObject("user_info");
		gp_num.setText(info.getGrap_num());
		tv_online_time.setText(info.getOnline_time());
		// Refetches messages on every resume, so returning from other screens refreshes the list.
		Messages();

		// With no saved values, isOrder defaults to "1", highlighting the taking-orders button,
		// and spgrap_type defaults to "3", showing both the real-time and the scheduled lines. Any
		// other value leaves the current look unchanged.
		String isOrder = sp.getString("isOrder","1");
		String spgrap_type = sp.getString("spgrap_type","3");
		if("1".equals(isOrder)){
			order_receiving.setBackgroundResource(R.drawable.sy_an_cen);
			no_Receiving.setBackgroundResource(R.drawable.sy_an_hui);
		}else if("2".equals(isOrder)){
			order_receiving.setBackgroundResource(R.drawable.sy_an_hui);
			no_Receiving.setBackgroundResource(R.drawable.sy_an_cen);
		}
		if("1".equals(spgrap_type)){
			tv_shisi.setText("实时：最优距离");
			tv_shisi.setVisibility(View.VISIBLE);
			tv_sub.setVisibility(View.GONE);
		}else if("2".equals(spgrap_type)){
			tv_sub.setText("预约：现在-任意时刻");
			tv_shisi.setVisibility(View.GONE);
			tv_sub.setVisibility(View.VISIBLE);
		}else if("3".equals(spgrap_type)){
			tv_shisi.setVisibility(View.VISIBLE);
			tv_sub.setVisibility(View.VISIBLE);
			tv_sub.setText("预约：现在-任意时刻");
			tv_shisi.setText("实时：最优距离");
		}
	}

	@SuppressWarnings("unchecked")
	private void Messages() {
		msgDialog.show();
		BaseGetDataController controller = new BaseGetDataController(this,
				new OnDataGetListener() {
					public void onGetDataSuccesed(ResponseEntity status) {
						msgDialog.dismiss();
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals("1")) {
							// Replaces the field rather than copying into it, so later deleteMsg
							// removals act on the server's list object.
							list = (List<HashMap<String, Object>>) data.get("data");
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						} else if (Tools.formatString(data.get(HttpUtil.STATUS)).equals("2")) {
							clert();
						}else {
							T.showToast(HomeActivity.this,
									Tools.formatString(data.get("msg")));
						}
					}

					public void onGetDataFailed(ResponseEntity status) {
						msgDialog.dismiss();
						T.showToast(HomeActivity.this, "网络错误");
					}
				});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		final String time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		controller.getData(HttpUtil.Messages, params);

	}

	/**
	 * Progress dialog for settings work, shown by UpdateGrapState.
	 */
	private ShowProgressDialog getProDialog() {
		ShowProgressDialog dialog;
		dialog = new ShowProgressDialog(mContext, R.style.progress_dialog,
				"设置中，请稍候...");
		return dialog;
	}

	/**
	 * Separate progress dialog for loading and deleting messages, so both kinds of request can
	 * show their own spinner.
	 */
	private ShowProgressDialog getMsgProDialog() {
		ShowProgressDialog ProDialog;
		ProDialog = new ShowProgressDialog(mContext, R.style.progress_dialog,
				"正在加载中，请稍候...");
		return ProDialog;
	}

	/**
	 * Asks the location proxy for network-based fixes with a 30000 ms interval and a minimum
	 * distance of 15, with GPS off. Results arrive in onLocationChanged(AMapLocation).
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData("lbs", 30000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	private void initViews() {
		edit = sp.edit();
		// Records in preferences that the app is running; the back-to-exit path sets this flag to
		// true.
		edit.putBoolean("isExit", false);
		edit.commit();
		lv = (ListView) findViewById(R.id.lv);
		fr_my = (FrameLayout) findViewById(R.id.fr_my);
		fl_right = (FrameLayout) findViewById(R.id.fl_right);
		ll_mode = (LinearLayout) findViewById(R.id.ll_mode);
		btn_mode = (Button) findViewById(R.id.btn_mode);
		order_receiving = (Button) findViewById(R.id.order_receiving);
		no_Receiving = (Button) findViewById(R.id.no_Receiving);
		gp_num = (TextView) findViewById(R.id.gp_num);
		tv_online_time = (TextView) findViewById(R.id.tv_online_time);
		tv_shisi = (TextView) findViewById(R.id.tv_shisi);
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		fr_my.setOnClickListener(this);
		btn_mode.setOnClickListener(this);
		ll_mode.setOnClickListener(this);
		fl_right.setOnClickListener(this);
		order_receiving.setOnClickListener(this);
		no_Receiving.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids without a case here (ll_mode is registered too) are ignored.
		switch (v.getId()) {
		case R.id.fl_right:
			Intent intent = new Intent();
			intent.setClass(this, RobTableActivity.class);
			startActivity(intent);
			break;

		case R.id.fr_my:
			Intent intent1 = new Intent();
			intent1.setClass(this, MyCenterActivity.class);
			startActivity(intent1);
			break;

		case R.id.btn_mode:
			LoadingActivity.startVideo("进入设置模式", this);
			Intent intent2 = new Intent();
			intent2.setClass(this, ModeSettingActivity.class);
			startActivity(intent2);
			break;

		case R.id.order_receiving:
			UpdateGrapState(1);
			break;

		case R.id.no_Receiving:
			UpdateGrapState(2);
			break;

		}
	}

	/**
	 * Sends is_grap 1 (taking orders) or 2 (resting). Only on success does it swap the highlighted
	 * button and save isOrder, which onResume reads back. State 1 also opens RobTableActivity.
	 */
	private void UpdateGrapState(final int is_grap) {
		dialog.show();
		BaseGetDataController controller = new BaseGetDataController(
				mContext, new OnDataGetListener() {
					public void onGetDataSuccesed(ResponseEntity status) {
						dialog.dismiss();
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals("1")) {
							if (is_grap == 1) {
								order_receiving
										.setBackgroundResource(R.drawable.sy_an_cen);
								no_Receiving
										.setBackgroundResource(R.drawable.sy_an_hui);
								LoadingActivity.startVideo("开始接单了", null);
								Intent in = new Intent();
								in.setClass(mContext, RobTableActivity.class);
								startActivity(in);
								edit.putString("isOrder", "1");
							} else if (is_grap == 2) {
								LoadingActivity.startVideo("不接单休息一下", null);
								no_Receiving
										.setBackgroundResource(R.drawable.sy_an_cen);
								order_receiving
										.setBackgroundResource(R.drawable.sy_an_hui);
								edit.putString("isOrder", "2");
							}
							// A single commit covers whichever branch wrote isOrder.
							edit.commit();
						} else if (Tools.formatString(data.get(HttpUtil.STATUS)).equals("2")) {
							clert();
						} else {
							T.showToast(mContext,
									Tools.formatString(data.get("msg")));
						}
					}

					public void onGetDataFailed(ResponseEntity status) {
						dialog.dismiss();
						T.showToast(mContext, "网络错误");
					}
				});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		final String time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		params.put("is_grap", is_grap + "");
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
		controller.getData(HttpUtil.UpdateGrapState, params);
	}

	/**
	 * The speech synthesizer callbacks below are required by SynthesizerListener and do nothing
	 * here.
	 */
	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos,
			String info) {

	}

	@Override
	public void onCompleted(SpeechError error) {
	}

	@Override
	public void onSpeakBegin() {
	}

	@Override
	public void onSpeakPaused() {
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onSpeakResumed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit. For example, presses 1500 ms apart exit, but
			// presses 2500 ms apart only show the tip again and restart the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				T.showTips(R.drawable.tips_warning, "再按一次退出程序", this);
				mExitTime = System.currentTimeMillis();
			} else {
				PushManager.getInstance().turnOffPush(this);
				if(service != null){
					stopService(service);
				}
				// Saves isExit true before every activity finishes and the process ends, because
				// nothing runs after killProcess.
				Editor edit = sp.edit();
				edit.putBoolean("isExit", true);
				edit.commit();
				ApplicationManager.finshAllActivity();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These four Location callbacks come from the listener interface and are left empty; fixes
	 * arrive through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 marks a successful fix; only then are the shared coordinates updated and
		// reported, so failed fixes keep the last good position.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			MyApplication.geoLat = amapLocation.getLatitude();
			MyApplication.geoLng = amapLocation.getLongitude();
			UpdateLocation();
		}
	}

	/**
	 * Posts the coordinates stored in MyApplication to the server. Success needs no action, status
	 * "2" forces logout, and other statuses show the server's message.
	 */
	private void UpdateLocation() {
		BaseGetDataController controller = new BaseGetDataController(this,
				new OnDataGetListener() {
					public void onGetDataSuccesed(ResponseEntity status) {
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals("1")) {
							// 上报成功，无需处理
						} else if (Tools.formatString(data.get(HttpUtil.STATUS))
								.equals("2")) {
							clert();
						} else {
							T.showToast(HomeActivity.this,
									Tools.formatString(data.get("msg")));
						}
					}

					public void onGetDataFailed(ResponseEntity status) {
						T.showToast(HomeActivity.this, "网络错误");
					}
				});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		final String time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		params.put("lng", MyApplication.geoLng + "");
		params.put("lat", MyApplication.geoLat + "");
		params.put(HttpUtil.TIME, time);
		params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
		params.put(HttpUtil.SESSIONID,
				sp.getString("sessionid", ""));
		controller.getData(HttpUtil.UpdateLocation, params);
	}

	/**
	 * Every 1000 ms from now, ticks 1 to 5 post what=100 with the tick number in arg1. Tick 6
	 * posts what=200 and resets the count, so init runs again every six seconds on the main
	 * thread.
	 */
	private void startCountGetNumber() {
		tms = new Timer();
		tks = new TimerTask() {
			public void run() {
				android.os.Message msg = mm.obtainMessage();
				getcount++;
				if (getcount <= 5) {
					msg.arg1 = getcount;
					msg.what = 100;
					mm.sendMessage(msg);
				} else {
					msg.what = 200;
					getcount = 0;
					mm.sendMessage(msg);
				}
			}
		};
		tms.schedule(tks, 0, 1000);
	}

	/**
	 * Receives the timer messages on the thread that created the activity, so init touches the
	 * location proxy from there and not from the Timer thread.
	 */
	private Handler mm = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				System.out.println("---" + msg.arg1);
				break;

			case 200:
				init();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location proxy so updates stop reaching this destroyed activity.
		mLocationManagerProxy.destroy();
	}

}
