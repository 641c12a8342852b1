/*
 * Base for HTTP requests made through FastHttp. Each getData variant sends its request with one
 * shared callback, which hands the ResponseEntity to the listener given in the constructor.
 */
package com.dordalio.http.data;

import android.content.Context;
import android.util.Log;

import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class BaseDataConnect {

	public Context mContext;// 上下文
	public HashMap<String, String> params = new HashMap<String, String>();
	public OnDataGetListener listener;

	public BaseDataConnect(Context mContext, OnDataGetListener listener) {
		this.mContext = mContext;
		this.listener = listener;
	}

	AjaxCallBack callBack = new AjaxCallBack() {
		public boolean stop() {
			return false;
		}

		public void callBack(ResponseEntity status) {
			// Status 0 goes to onGetDataSuccesed and status 1 to onGetDataFailed; any other status
			// is dropped without telling the listener.
			switch (status.getStatus()) {
			case 0:// 请求成功
				listener.onGetDataSuccesed(status);
				break;
			case 1:// 请求失败
				listener.onGetDataFailed(status);
				break;
			default:
				break;
			}
		}

	};

	public void getData(String url, LinkedHashMap<String, String> params) {
		// params.toString() runs before the request is sent, so a null map throws here.
		Log.v("params---->", params.toString());
		Log.v("url---->", url);
		FastHttp.ajax(url, params, callBack);
	}

	public void getData(String url) {
		FastHttp.ajax(url, callBack);
	}

	/**
	 * 可以上传图片
	 * 
	 * @param url
	 * @param params
	 * @param files
	 */
	public void getData(String url, LinkedHashMap<String, String> params,
			HashMap<String, File> files) {
		if (params == null) {
			params = new LinkedHashMap<String, String>();
		}
		// Without files, a plain request is sent; with files, a form request carries them along
		// with params.
		if (files == null) {
			FastHttp.ajax(url,params,callBack);		
		} else {
			FastHttp.ajaxForm(url, params, files, callBack);
		}
	}

}
