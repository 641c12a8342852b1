/*
 * Robolectric tests of the courier's order list and the screens it leads to: row texts per order
 * state, paging and refresh gestures, swipe-to-delete, the detail screen, voice-note playback
 * through ShadowMediaPlayer, and the static text pages. orders() logs the seeded courier in and
 * waits for its five orders. The tests then read rows through the adapter, or click and wait for
 * the next activity.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.ui.AboutInfoActivity;
import com.dordalio.ui.Agreement;
import com.dordalio.ui.HttpContent;
import com.dordalio.ui.MoneyHttpActivity;
import com.dordalio.ui.MyOrderListActivity;
import com.dordalio.ui.OrderDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyOrdersTest extends ApiTestBase {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private MyOrderListActivity orders() throws Exception {
		logIn("13800138000", "123456");
		MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.listView);
		// Five orders is fewer than the server's page size of 10, so a single page holds them all.
		waitFor("orders", () -> list.getAdapter().getCount() == 5);
		return orders;
	}

	@Test
	public void listShowsOrdersAndSaysWhenNoMorePages() throws Exception {
		MyOrderListActivity orders = orders();
		ListView list = (ListView) orders.findViewById(R.id.listView);
		View paid = list.getAdapter().getView(2, null, list);
		assertEquals("已付款", text(paid, R.id.order_state));
		assertEquals("普通件 加价5元", text(paid, R.id.tv_order_state));
		assertEquals("发件地址：金宝街6号", text(paid, R.id.send_address));
		assertEquals("已取消", text(list.getAdapter().getView(4, null, list), R.id.order_state));
		assertEquals("已评价", text(list.getAdapter().getView(0, null, list), R.id.order_evo));

		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Because all five orders fit on one page, pulling up from the last row yields the
		// no-more-data toast.
		MoneyTest.drag(orders.findViewById(R.id.refresh_view), 300, 100);
		assertEquals("暂无更多数据了~", lastToast());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		MoneyTest.drag(orders.findViewById(R.id.refresh_view), 100, 300);
		// The header shows at once on pull-down and hides when the reload ends; the count staying
		// at 5 shows the reload did not append a second copy.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.head_view).getVisibility());
		waitFor("refresh", () -> orders.findViewById(R.id.head_view).getVisibility() == View.GONE);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void swipeRevealsDeleteWhichRemovesTheOrder() throws Exception {
		MyOrderListActivity orders = orders();
		ListView list = (ListView) orders.findViewById(R.id.listView);
		shadowOf(Looper.getMainLooper()).idle();
		View first = list.getChildAt(0);
		// A quick horizontal swipe from x 300 to x 40 across the first row's middle, with no MOVE
		// events. After the looper runs, the row has a second child, the revealed delete control.
		float y = first.getTop() + first.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 40, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals(2, row.getChildCount());
		row.getChildAt(1).performClick();
		waitFor("deleted", () -> list.getAdapter().getCount() == 4);
		// The server's orders array holds every courier's orders, so nine left shows exactly one
		// row was removed there, not only in the list.
		assertEquals(9, server.data().getJSONArray("orders").length());
	}

	@Test
	public void detailsShowTrackingAndPriceOfPaidOrder() throws Exception {
		MyOrderListActivity orders = orders();
		ListView list = (ListView) orders.findViewById(R.id.listView);
		// Row 2 is the paid order checked in the list test. Its details load two tracking entries,
		// and the price is shown with one decimal place.
		list.performItemClick(null, 2, 2);
		OrderDetailsActivity details = waitForStart(orders, OrderDetailsActivity.class);
		ListView tracking = (ListView) details.findViewById(R.id.lv);
		waitFor("tracking", () -> tracking.getAdapter().getCount() == 2);
		assertEquals("快件已取走，正在派送", text(tracking.getAdapter().getView(1, null, tracking), R.id.msg_text));
		assertEquals("￥20.0元", text(details.getWindow().getDecorView(), R.id.tv_price));
		assertEquals("取件地址：东直门内大街9号", text(details.getWindow().getDecorView(), R.id.get_address));
	}

	@Test
	public void voiceNotePlaysAgainAfterAFailedLoadAndDetailsReleaseTheLastPlayer() throws Exception {
		// The voice note's URL is made to fail on the first load. After resetStaticState clears
		// that failure, a click on the same row must create a new player that reaches STARTED, so
		// the failed load does not block later plays.
		DataSource audio = DataSource.toDataSource(HttpUtil.BASE_HTTP + "Uploads/voice/204.amr");
		ShadowMediaPlayer.addException(audio, new IOException("unreachable"));
		MyOrderListActivity orders = orders();
		ListView list = (ListView) orders.findViewById(R.id.listView);
		View voice = list.getAdapter().getView(1, null, list);
		voice.findViewById(R.id.rl_iv).performClick();

		ShadowMediaPlayer.resetStaticState();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player the app creates after the reset is recorded in order, so players.get(n) is
		// the n-th one.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
		ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(1000, 0));
		voice.findViewById(R.id.rl_iv).performClick();
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(players.get(0)).getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

		list.performItemClick(null, 1, 1);
		OrderDetailsActivity details = waitForStart(orders, OrderDetailsActivity.class);
		details.findViewById(R.id.rl_iv).performClick();
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(players.get(1)).getState());
		// A second click while player 1 is still preparing takes it to END, and after the looper
		// runs a third player is playing.
		details.findViewById(R.id.rl_iv).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(2)).getState());
	}

	@Test
	public void staticPagesOpenWithTheirText() {
		// Each row holds the activity class, the title expected in tv_title, and the string
		// resource expected as the body text; HttpContent and Agreement both show the agreement
		// text.
		Object[][] pages = {{HttpContent.class, "法律声明", R.string.agreement}, {Agreement.class, "法律声明", R.string.agreement},
				{MoneyHttpActivity.class, "提现协议", R.string.money_agreement}, {AboutInfoActivity.class, "关于Q递", R.string.about_text}};
		for (Object[] page : pages) {
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) page[0]).setup().get();
			assertEquals(page[1], text(activity.getWindow().getDecorView(), R.id.tv_title));
			// The body text is read as the first child of rl_body_main's first child, so these
			// pages depend on that layout nesting.
			ViewGroup body = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rl_body_main)).getChildAt(0);
			assertEquals(RuntimeEnvironment.getApplication().getString((Integer) page[2]),
					((TextView) body.getChildAt(0)).getText().toString());
		}
	}
}
