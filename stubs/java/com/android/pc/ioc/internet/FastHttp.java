/* Stand-in for the view-injection framework's FastHttp (the framework is not served): real HTTP POST. */
package com.android.pc.ioc.internet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Posts forms (or multipart forms with files) off the main thread and answers on it. */
public class FastHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void ajax(String url, AjaxCallBack callBack) {
		ajaxForm(url, null, null, callBack);
	}

	public static void ajax(String url, Map<String, String> params, AjaxCallBack callBack) {
		ajaxForm(url, params, null, callBack);
	}

	public static void ajaxForm(final String url, final Map<String, String> params,
			final Map<String, File> files, final AjaxCallBack callBack) {
		POOL.execute(new Runnable() {
			public void run() {
				ResponseEntity entity;
				try {
					entity = new ResponseEntity(0, post(url, params, files));
				} catch (IOException e) {
					Log.w("FastHttp", url, e);
					entity = new ResponseEntity(1, e.toString());
				}
				final ResponseEntity result = entity;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (!callBack.stop()) {
							callBack.callBack(result);
						}
					}
				});
			}
		});
	}

	private static String post(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (files == null) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			body.write(form.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			String boundary = "----fasthttp" + System.nanoTime();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					part(body, boundary, "form-data; name=\"" + e.getKey() + "\"", null,
							(e.getValue() == null ? "" : e.getValue()).getBytes(StandardCharsets.UTF_8));
				}
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				part(body, boundary, "form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName() + "\"",
						"application/octet-stream", Files.readAllBytes(e.getValue().toPath()));
			}
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		if (conn.getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			text.write(buffer, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}

	private static void part(ByteArrayOutputStream body, String boundary, String disposition, String type,
			byte[] data) throws IOException {
		String head = "--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\n"
				+ (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n";
		body.write(head.getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}
}
