/*
 * Runs as a started service that counts once per second on a Timer thread and sends a broadcast
 * with a fixed action on every sixth tick. The TimerTask only counts and posts messages to the
 * Handler, which was created with the service on the main thread and does the logging and
 * broadcasting there.
 */
package com.dordalio.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时发送广播的服务
 * 
 * 
 */
public class OrderTimeService extends Service {
	private Timer tms;
	private TimerTask tks;
	private int getcount = 0; // 计数
	private int sizeMax = 5; // 计数上限，超过后发送广播

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null offers no binder, so clients cannot bind and the counter runs only while
		// the service is started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startCountGetNumber();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@SuppressLint("HandlerLeak")
	private Handler mm = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				System.out.println("---" + msg.arg1);
				break;
			case 200:
				sendBroadCast();
				break;
			default:
				break;
			}
		};

	};

	/**
	 * 每秒计数一次，超过上限时发送广播并重新计数
	 */
	private void startCountGetNumber() {
		tms = new Timer();
		tks = new TimerTask() {
			@Override
			public void run() {
				Message msg = mm.obtainMessage();
				getcount += 1;
				// With sizeMax 5, ticks 1 to 5 post code 100 and the sixth posts code 200 and
				// resets to 0. The first broadcast therefore comes about 5 s after start, then one
				// every 6 s.
				if (getcount <= sizeMax) {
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

	private final String ACTION_NAME = "com.dordalio.service.time";

	/**
	 * 发送广播
	 */
	private void sendBroadCast() {
		Intent intent = new Intent(ACTION_NAME);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tks != null) {
			tks.cancel();
			tms.cancel();
		}
	}
}
