/*
 * Public getDatas wrappers that forward straight to the inherited getData methods. The files map
 * is a LinkedHashMap, which is accepted where a HashMap is expected because it extends HashMap.
 */
package com.dordalio.http.data;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;

public class BaseGetDataController extends BaseDataConnect {

	public BaseGetDataController(Context mContext, OnDataGetListener listener) {
		super(mContext, listener);
	}

	public void getDatas(String url, LinkedHashMap<String, String> params) {
		getData(url, params);
	}
	
	public void getDatas(String url) {
		getData(url);
	}

	public void getDatas(String url,LinkedHashMap<String, String> params,
			LinkedHashMap<String, File> files){
		getData(url, params, files);
	}
}
