/*
 * Converts JSON object text into plain Java collections. parseJsonFinal builds a JSONObject, then
 * toMap and toValue recurse so that nested objects become HashMaps, arrays become ArrayLists and
 * JSON null becomes Java null; other values are kept as org.json returned them.
 */
package com.dordalio.json.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON 解析：对象成 HashMap，数组成 ArrayList，整数保持整数
 */
public class JsonUtil {

	/** 解析失败时返回空 map */
	public static HashMap<String, Object> parseJsonFinal(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException | NullPointerException e) {
			return new HashMap<String, Object>();
		}
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
