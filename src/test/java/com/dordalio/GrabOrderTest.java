/*
 * Tests the order-grabbing flow. A timer service starts the order service, which fetches nearby
 * open orders into the local order table and drops expired rows. The order table screen shows them
 * when the next time broadcast arrives. ordersFetched builds that state for each test, planting
 * one expired row to check the cleanup. The tests then grab an order, lose a race to another
 * courier, and replay voice audio after a failed load.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalio.application.MyApplication;
import com.dordalio.db.OrderDB;
import com.dordalio.qcourier.R;
import com.dordalio.service.OrderService;
import com.dordalio.service.OrderTimeService;
import com.dordalio.tools.HttpUtil;
import com.dordalio.ui.RobTableActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class GrabOrderTest extends ApiTestBase {

	/**
	 * Counts the rows in the local order table, read through a fresh OrderDB helper.
	 */
	private long openRows() {
		return DatabaseUtils.queryNumEntries(new OrderDB(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				"order_tab");
	}

	/**
	 * Searches the server's live orders by id and returns null when none matches.
	 */
	private JSONObject order(int id) throws Exception {
		for (int i = 0; i < server.data().getJSONArray("orders").length(); i++) {
			if (server.data().getJSONArray("orders").getJSONObject(i).getInt("id") == id) {
				return server.data().getJSONArray("orders").getJSONObject(i);
			}
		}
		return null;
	}

	/** Logs in at the seeded place, lets the timer tick once and runs the service it starts. */
	private RobTableActivity ordersFetched() throws Exception {
		logIn("13800138000", "123456");
		// Sets the app's static coordinates to the seeded place before any fetch runs.
		MyApplication.geoLat = 39.908;
		MyApplication.geoLng = 116.397;
		Application app = RuntimeEnvironment.getApplication();
		// Creating the timer service is enough. The test then waits for the OrderService start
		// that its first tick causes.
		Robolectric.buildService(OrderTimeService.class).create();
		Intent[] started = new Intent[1];
		// Drains started services until one is OrderService. Any other starts are consumed.
		waitFor("a tick", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(OrderService.class.getName()));
		// The tick must pass flag "1" in its intent.
		assertEquals("1", started[0].getStringExtra("flag"));
		// Plants order 999 as an expired row. Three rows remain after the fetch, so it must have
		// been dropped.
		ContentValues expired = new ContentValues();
		expired.put("order_id", "999");
		expired.put("overdue_time", "1000");
		expired.put("distance", "500");
		new OrderDB(app).getWritableDatabase().insert("order_tab", null, expired);
		// Built before the fetch. Its list fills only when a time broadcast arrives.
		RobTableActivity rob = Robolectric.buildActivity(RobTableActivity.class).setup().get();
		// Runs the service's command by hand, with the intent the tick produced.
		Robolectric.buildService(OrderService.class, started[0]).create().startCommand(0, 1);
		waitFor("open orders stored, the expired one dropped", () -> openRows() == 3);
		// Sends the time broadcast by hand instead of waiting for the next tick.
		app.sendBroadcast(new Intent("com.dordalio.service.time"));
		ListView list = (ListView) rob.findViewById(R.id.listView);
		waitFor("the next tick shows them", () -> list.getAdapter().getCount() == 3);
		return rob;
	}

	@Test
	public void tickBringsNearbyOrdersAndAnnouncesThem() throws Exception {
		RobTableActivity rob = ordersFetched();
		// A second fetch with the same flag must keep three rows, so orders already stored are not
		// duplicated. The service must then stop itself.
		OrderService again = Robolectric.buildService(OrderService.class, new Intent().putExtra("flag", "1"))
				.create().startCommand(0, 2).get();
		waitFor("a second fetch", () -> shadowOf(again).isStoppedBySelf());
		assertEquals(3, openRows());
		assertEquals(View.GONE, rob.findViewById(R.id.ll_isNotData).getVisibility());
		// The new-order announcement must be spoken through text-to-speech.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
				.contains("新订单，从王府井大街1号到东单北大街8号"));
	}

	@Test
	public void grabbingMovesTheOrderToTheCourier() throws Exception {
		RobTableActivity rob = ordersFetched();
		ListView list = (ListView) rob.findViewById(R.id.listView);
		// Row 2 is the order one kilometre away. Grabbing it assigns order 101 to courier 1 on the
		// server and removes it from both the list and the table.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("距离：1公里", ((TextView) row.findViewById(R.id.location)).getText().toString());
		row.findViewById(R.id.btn_getOrder).performClick();
		waitForToast("抢单成功");
		assertEquals(1, order(101).getInt("courier_id"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, openRows());
	}

	@Test
	public void orderAnotherCourierTookIsRefused() throws Exception {
		RobTableActivity rob = ordersFetched();
		// Another courier logs in directly and grabs order 103 first. The app's grab from row 0
		// must then be refused, and order 103 keeps courier 2.
		JSONObject other = call("ApiCourier/Login", "mobile", "13900139000", "password", "654321");
		call("ApiCourier/GrabOrder", "orderId", "103", "sessionid", other.getString("sessionid"));
		ListView list = (ListView) rob.findViewById(R.id.listView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_getOrder).performClick();
		waitForToast("手慢了，订单已被抢走");
		assertEquals(2, order(103).getInt("courier_id"));
	}

	@Test
	public void voiceOrderPlaysItsAudioAgainAfterAFailedLoad() throws Exception {
		// Audio source of the voice order in row 1. Its first load is made to fail with an
		// IOException.
		DataSource audio = DataSource.toDataSource(HttpUtil.BASE_HTTP + "Uploads/voice/102.amr");
		ShadowMediaPlayer.addException(audio, new IOException("unreachable"));
		RobTableActivity rob = ordersFetched();
		ListView list = (ListView) rob.findViewById(R.id.listView);
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.rl_iv).performClick();

		// Clears the planted failure. The create listener captures the player that the second
		// click makes.
		ShadowMediaPlayer.resetStaticState();
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		// Duration 1000 ms with no preparation delay, so preparation completes once the main
		// looper runs.
		ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(1000, 0));
		row.findViewById(R.id.rl_iv).performClick();
		// Preparation is asynchronous: the player is preparing right after the click and started
		// after the looper idles, with the same source as before.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player[0]).getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(audio, shadowOf(player[0]).getDataSource());
	}
}
