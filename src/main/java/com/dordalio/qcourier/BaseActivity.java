/*
 * Base screen that installs the ac_base title bar in onCreate, wires the left button to finish()
 * and the right area to rightClick(), then calls the subclass's initView() from onPostCreate.
 * ac_mHandler shows or hides one shared loading dialog on the main thread. takePhoto, selectPhoto
 * and cropImage launch system image activities with request codes 0, 1 and 3, and subclasses
 * handle those codes in onActivityResult.
 */
package com.dordalio.qcourier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dordalio.tools.FileUtils;
import com.tongyu.qexpress.dialog.ShowProgressDialog;

/**
 * 页面基类：标题栏(ac_base)，内容由注入框架放进 rl_body_main，之后调用 initView()
 */
public abstract class BaseActivity extends Activity {

	public Context mContext;
	/**
	 * Set by takePhoto to the camera output file; subclasses may overwrite it with a picked
	 * image's uri before cropping.
	 */
	public Uri mImageCaptureUri;
	private TextView tv_title;
	private TextView tv_right;
	private View fl_right;
	private ShowProgressDialog loading;

	/** 0: 显示加载框 1: 关闭加载框 */
	public Handler ac_mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Show is skipped once the activity is finishing so no dialog opens over a closing
			// screen; dismiss runs either way.
			if (msg.what == 0 && !isFinishing()) {
				loading.show();
			} else if (msg.what == 1) {
				loading.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.ac_base);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		fl_right = findViewById(R.id.fl_right);
		loading = new ShowProgressDialog(this, R.style.progress_dialog, "正在加载中，请稍候...");
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		fl_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rightClick();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// initView therefore runs only after every onCreate step, including any done by the
		// subclass, has completed.
		initView();
	}

	/** 注入完成后初始化页面 */
	public abstract void initView();

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// tv_title is assigned in onCreate, so this override needs onCreate to have run first.
		tv_title.setText(title);
	}

	public void setRightVisible() {
		fl_right.setVisibility(View.VISIBLE);
	}

	public void setRightButtonSrc(String text) {
		tv_right.setText(text);
	}

	/** 标题栏右侧点击 */
	public void rightClick() {
	}

	public void startAct(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startAct(Class<?> cls, Bundle bundle) {
		startActivity(new Intent(this, cls).putExtras(bundle));
	}

	/** 拍照，照片写入 mImageCaptureUri，回调 requestCode 0 */
	public void takePhoto() {
		// The name comes from the current millisecond time, so each call targets a new jpg file.
		mImageCaptureUri = Uri.fromFile(FileUtils.imageFile("camera_" + System.currentTimeMillis()));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, 0);
	}

	/** 从相册选择，回调 requestCode 1 */
	public void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	/** 裁剪图片，裁剪结果在 data 里返回，回调 requestCode 3 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
}
