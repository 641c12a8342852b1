/*
 * Shared setup and helpers for Robolectric tests that drive the app's screens against a local API
 * server. Before each test a fresh server is loaded from a seed file and HTTPS traffic is routed
 * through it. After each test the app's request pool is drained before the server stops. The
 * helpers act like a user: they type, click, answer picture and company requests, and follow
 * started activities. They wait by running the main looper, where HTTP answers arrive, while call
 * talks to the API directly.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.internet.FastHttp;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.ui.ExpressActivity;
import com.dordalio.ui.HomeActivity;
import com.dordalio.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;

import apiserver.ApiServer;

/** Starts the stand-in API on a free port, points the JVM's HTTPS proxy at it and trusts its certificate. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
	/**
	 * A fresh instance per test. Subclasses read and change its data to set up and check server
	 * state.
	 */
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port, which is read back through port(). The server gets the
		// key that the app and call use to sign requests.
		server = new ApiServer(0, HttpUtil.KEY, "stubs/data/seed.json");
		// These are JVM-wide proxy settings, so every HTTPS connection, including those made by
		// call, goes through the local server.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		// Replaces the JVM's default socket factory, so HTTPS connections accept the server's
		// certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(ApiServer.tls().getSocketFactory());
		// Registers MediaScanner under the media authority, so the camera and gallery flows find a
		// provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The host's media scanner, which Android asks when a camera intent carries a file Uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Every call answers with the same content Uri under EXTRA_STREAM, whatever method is
		 * asked.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations do nothing and return null or zero.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Lets the app's requests still under way answer inside this test, so that none lands in the next one. */
	@After
	public void stopServer() throws Exception {
		// Reads FastHttp's private static POOL by reflection. This breaks if that field is renamed
		// or is not a ThreadPoolExecutor.
		Field pool = FastHttp.class.getDeclaredField("POOL");
		pool.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(null);
		// Both conditions must hold, because a finished request still posts its answer to the main
		// looper.
		waitFor("requests under way", () -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
	}

	/** Runs the main looper until the condition holds: HTTP answers arrive on it. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Gives up 20 seconds after the first check. The condition is tested before any sleep, so
		// a condition already true returns at once without idling the looper.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// fail throws and ends the loop. The last toast in the message often shows why the
				// app stopped.
				fail("timed out waiting for " + what + "; last toast: " + lastToast());
			}
			// Sleeps 10 ms to let request threads progress, then runs queued main-looper work so
			// their answers are delivered.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The text of the latest toast, plain or with the tips view. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) throws Exception {
		// Compares with text.equals, so a null latest toast simply keeps the wait going.
		waitFor("toast " + text, () -> text.equals(lastToast()));
	}

	/** The activity that the given one starts next, built and shown. */
	protected static <T extends Activity> T waitForStart(Activity from, Class<T> type) throws Exception {
		// One-slot array that lets the lambda hand out the matching intent.
		Intent[] next = new Intent[1];
		waitFor(type.getSimpleName(), () -> {
			// Drains started intents in order until one targets type. Skipped intents are
			// consumed, and later calls cannot see them.
			while ((next[0] = shadowOf(from).getNextStartedActivity()) != null) {
				if (next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName())) {
					return true;
				}
			}
			return false;
		});
		// Builds the activity from that exact intent so its extras arrive, then runs its lifecycle
		// through setup.
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/**
	 * Sets the text directly, so text-change listeners fire but no key events are sent.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Answers the camera (or gallery) request, then the crop request, with a small picture. */
	protected static void answerPhoto(Activity activity, boolean camera) {
		// The first pending request must be the camera capture or the gallery pick. The camera
		// reply carries no data, while the gallery reply carries a media content Uri.
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK,
				camera ? null : new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The app must then start a crop request. Its reply carries a 24x24 bitmap under the data
		// extra.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
	}

	/** Answers the company request that a click on the row started: the company at position, ticked. */
	protected static void pickCompany(Activity from, int row, int position) throws Exception {
		// The click must start ExpressActivity for a result, and the picker is built from that
		// intent.
		from.findViewById(row).performClick();
		Intent pick = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(ExpressActivity.class.getName(), pick.getComponent().getClassName());
		ExpressActivity express = Robolectric.buildActivity(ExpressActivity.class, pick).setup().get();
		GridView grid = (GridView) express.findViewById(R.id.mGridView);
		// Waits until the grid shows three companies loaded from the server.
		waitFor("companies", () -> grid.getAdapter().getCount() == 3);
		// position is used as both position and id, and no item view is passed.
		grid.performItemClick(null, position, position);
		express.findViewById(R.id.fl_right).performClick();
		// Hands the picker's result code and intent back to the caller, as the system would after
		// the picker finishes.
		shadowOf(from).receiveResult(pick, shadowOf(express).getResultCode(), shadowOf(express).getResultIntent());
	}

	/** Calls the API straight, as another phone would, and returns its answer. */
	protected static JSONObject call(String path, String... pairs) throws Exception {
		// Signs like the app does: time in whole seconds, and a token that is the MD5 of that time
		// followed by the key.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		StringBuilder form = new StringBuilder("time=" + time + "&token=" + MD5Util.MD5(time + HttpUtil.KEY));
		// pairs alternates names and values, and only the values are URL-encoded. An odd count
		// throws on the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		// Goes through the proxy set in startServer, so it reaches the test server.
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.BASE_HTTP + path).openConnection();
		conn.setDoOutput(true);
		// Writing a body turns the request into a POST.
		conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The \A delimiter reads the whole body as one token, which must be a JSON object.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	protected static SharedPreferences prefs() {
		// The app's user-info preferences, where the tests find the session id and the order
		// settings.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Logs in through the login screen and returns the home screen it opens. */
	protected static HomeActivity logIn(String mobile, String password) throws Exception {
		// Builds a new login screen each time rather than reusing an earlier one.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		HomeActivity home = waitForStart(login, HomeActivity.class);
		// Login must finish the login screen once home opens.
		assertEquals(true, login.isFinishing());
		return home;
	}
}
