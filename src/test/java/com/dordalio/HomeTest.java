/*
 * Tests the home screen after login: summary figures, the message list and its delete, the update
 * offer, rest and resume of order taking, location reporting, and logout when the same account
 * logs in elsewhere. Each test sets or reads the server's live data and waits on the main looper
 * for the app's answers.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.ui.HomeActivity;
import com.dordalio.ui.LoginActivity;
import com.dordalio.ui.RobTableActivity;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class HomeTest extends ApiTestBase {

	/**
	 * A courier record in the server's live data. Index 0 is the one the tests log in as.
	 */
	private JSONObject courier(int index) throws Exception {
		return server.data().getJSONArray("couriers").getJSONObject(index);
	}

	@Test
	public void homeShowsCourierMessagesAndDeletesOne() throws Exception {
		// Raising last_version before login makes the app offer an update.
		server.data().getJSONObject("version").put("last_version", 2);
		HomeActivity home = logIn("13800138000", "123456");
		assertEquals("12", ((TextView) home.findViewById(R.id.gp_num)).getText().toString());
		assertEquals("3600", ((TextView) home.findViewById(R.id.tv_online_time)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_sub).getVisibility());
		ListView lv = (ListView) home.findViewById(R.id.lv);
		// Waits on child views rather than on the adapter count, so the rows must actually be laid
		// out.
		waitFor("messages", () -> lv.getChildCount() == 2);
		waitFor("update offer", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
		assertEquals("检测到新版本\n是否立即下载更新？", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.txt_title)).getText().toString());
		// Storage is reported as mounted so that the download starts. The test expects it to end
		// with the failure toast and the progress dialog closed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitForToast("下载更新失败");
		waitFor("progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());

		// Deletes the first row. The list drops to one, and the server's messages are checked to
		// number two.
		lv.getChildAt(0).findViewById(R.id.msg_detele).performClick();
		waitFor("deleted", () -> lv.getAdapter().getCount() == 1);
		assertEquals(2, server.data().getJSONArray("messages").length());

		// A single back press only shows the press-again toast, and push stays on.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", lastToast());
		assertTrue(PushManager.getInstance().isPushTurnedOn(home));
	}

	@Test
	public void restThenTakeOrders() throws Exception {
		HomeActivity home = logIn("13800138000", "123456");
		// Rest must store isOrder "2" and set is_grap 2 on the server. order_receiving sets both
		// back to 1 and opens the order table.
		home.findViewById(R.id.no_Receiving).performClick();
		waitFor("rest", () -> "2".equals(prefs().getString("isOrder", "")));
		assertEquals(2, courier(0).getInt("is_grap"));
		home.findViewById(R.id.order_receiving).performClick();
		waitForStart(home, RobTableActivity.class);
		assertEquals("1", prefs().getString("isOrder", ""));
		assertEquals(1, courier(0).getInt("is_grap"));
	}

	@Test
	public void locationFixIsReported() throws Exception {
		// Location permissions are granted before login, so the app can ask for updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		logIn("13800138000", "123456");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.95);
		fix.setLongitude(116.30);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A network fix whose coordinates the server must store exactly.
		shadowOf(manager).simulateLocation(fix);
		waitFor("location on the server", () -> courier(0).getDouble("lat") == 39.95);
		assertEquals(116.30, courier(0).getDouble("lng"), 0);
	}

	@Test
	public void sessionReplacedElsewhereLogsOut() throws Exception {
		HomeActivity home = logIn("13800138000", "123456");
		// A direct login with the same account must answer status 1.
		assertEquals(1, call("ApiCourier/Login", "mobile", "13800138000", "password", "123456").getInt("status"));
		// The app's next request with the old session must send it to login, clear the stored
		// session id and finish home.
		home.findViewById(R.id.no_Receiving).performClick();
		waitForStart(home, LoginActivity.class);
		assertEquals("", prefs().getString("sessionid", ""));
		assertTrue(home.isFinishing());
	}
}
