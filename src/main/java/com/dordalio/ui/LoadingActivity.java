/*
 * Splash screen that shows ac_loading, then after 1.5 seconds opens LoginActivity and finishes.
 * Its static startVideo speaks text through the iFlytek speech synthesizer.
 */
package com.dordalio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dordalio.application.MyApplication;
import com.dordalio.qcourier.R;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 启动页，随后进入登录
 */
public class LoadingActivity extends Activity {

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_loading);
		handler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
				finish();
			}
		}, 1500);
	}

	/** 语音播报，listener 可为 null */
	public static void startVideo(String text, SynthesizerListener listener) {
		// A synthesizer is created on each call from the application instance, so callers such as
		// a service need no activity.
		SpeechSynthesizer.createSynthesizer(MyApplication.getInstance()).startSpeaking(text, listener);
	}
}
