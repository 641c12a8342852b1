/*
 * Tests the personal-centre screens end to end: the summary and its links, mode settings, profile
 * edits, avatar upload, logout, sharing and feedback. Each test logs in through the UI, then
 * drives screens by clicks and typed text. It checks both what the screens show and what the
 * server stored in its live data. All waiting goes through waitFor, since server answers reach the
 * views only when the main looper runs.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.ui.AboutActivity;
import com.dordalio.ui.AboutInfoActivity;
import com.dordalio.ui.LoginActivity;
import com.dordalio.ui.ModeSettingActivity;
import com.dordalio.ui.MyCenterActivity;
import com.dordalio.ui.MyMoneyActivity;
import com.dordalio.ui.PersonInfoActivity;
import com.dordalio.ui.RobTableActivity;
import com.dordalio.ui.TechnicalProblemsAct;
import com.dordalio.ui.UpdatePersonInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CenterTest extends ApiTestBase {

	/**
	 * The first courier in the server's live data, which these tests treat as the logged-in one.
	 * Reading it after an action shows what the server saved.
	 */
	private JSONObject me() throws Exception {
		return server.data().getJSONArray("couriers").getJSONObject(0);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the centre after login and waits until the name has loaded, so callers start with the
	 * summary filled.
	 */
	private MyCenterActivity center() throws Exception {
		logIn("13800138000", "123456");
		MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		waitFor("summary", () -> text(center, R.id.tv_name).equals("张三"));
		return center;
	}

	@Test
	public void myCenterShowsSummaryAndLinks() throws Exception {
		MyCenterActivity center = center();
		assertEquals("5", text(center, R.id.order_number));
		assertEquals("80%", text(center, R.id.rate));
		assertEquals("3", text(center, R.id.ranking));
		assertEquals("1580", text(center, R.id.sum_money));
		// Stop must set the server's is_grap to 2. Yes sets it back to 1 and opens the order
		// table.
		center.findViewById(R.id.btn_stop).performClick();
		waitFor("rest", () -> me().getInt("is_grap") == 2);
		center.findViewById(R.id.btn_yes).performClick();
		waitForStart(center, RobTableActivity.class);
		assertEquals(1, me().getInt("is_grap"));
		center.findViewById(R.id.btn_mode).performClick();
		waitForStart(center, ModeSettingActivity.class);
		center.findViewById(R.id.rl_mymoney).performClick();
		// The money screen receives the balance as a string extra.
		Intent money = shadowOf(center).getNextStartedActivity();
		assertEquals(MyMoneyActivity.class.getName(), money.getComponent().getClassName());
		assertEquals("200", money.getStringExtra("amount_funds"));
	}

	@Test
	public void modeSettingIsSavedOnTheServer() throws Exception {
		logIn("13800138000", "123456");
		ModeSettingActivity mode = Robolectric.buildActivity(ModeSettingActivity.class).setup().get();
		// A fresh screen starts with the first order-type button checked.
		assertTrue(((RadioButton) mode.findViewById(R.id.tab_rb_a)).isChecked());
		((RadioButton) mode.findViewById(R.id.tab_rb_b)).setChecked(true);
		((RadioButton) mode.findViewById(R.id.rbb_b)).setChecked(true);
		GridView grid = (GridView) mode.findViewById(R.id.mGridView);
		assertEquals(10, grid.getAdapter().getCount());
		// The grid starts with ten choices, and the fifth is selected.
		assertTrue(grid.getAdapter().getView(4, null, grid).isSelected());
		// After two clicks on ll_more, the grid shows five choices instead of ten.
		mode.findViewById(R.id.ll_more).performClick();
		mode.findViewById(R.id.ll_more).performClick();
		assertEquals(5, grid.getAdapter().getCount());
		// Choosing the second order-type button and grid position 2 must save grap_type 1 and
		// distance 3 on the server. In preferences this becomes isOrderType "2" and grap_distance
		// "3".
		grid.performItemClick(null, 2, 2);
		assertTrue(grid.getAdapter().getView(2, null, grid).isSelected());
		mode.findViewById(R.id.btn_yes).performClick();
		waitFor("settings saved", () -> mode.isFinishing());
		assertEquals(1, me().getInt("grap_type"));
		assertEquals(3, me().getInt("grap_distance"));
		assertEquals("2", prefs().getString("isOrderType", ""));
		assertEquals("3", prefs().getString("grap_distance", ""));
		// Stop on this screen also pauses order taking, setting is_grap to 2.
		mode.findViewById(R.id.btn_stop).performClick();
		waitFor("paused", () -> me().getInt("is_grap") == 2);

		// opened again and confirmed unchanged: the saved choices are what it sends
		ModeSettingActivity again = Robolectric.buildActivity(ModeSettingActivity.class).setup().get();
		// With nothing touched, the saved preferences must decide what is sent, so the server
		// values stay 1 and 3.
		again.findViewById(R.id.btn_yes).performClick();
		waitFor("saved again", () -> again.isFinishing());
		assertEquals(1, me().getInt("grap_type"));
		assertEquals(3, me().getInt("grap_distance"));
	}

	@Test
	public void profileNameNumberAndCompanyChange() throws Exception {
		MyCenterActivity center = center();
		center.findViewById(R.id.head_icon).performClick();
		PersonInfoActivity person = waitForStart(center, PersonInfoActivity.class);
		// The phone number is shown with its middle four digits masked.
		assertEquals("138****8000", text(person, R.id.tv_phone));

		person.findViewById(R.id.rl_nick).performClick();
		UpdatePersonInfoActivity name = waitForStart(person, UpdatePersonInfoActivity.class);
		type(name, R.id.et_input, "张小三");
		name.findViewById(R.id.fl_right).performClick();
		// The person screen takes the new value from the edit screen's result, and the server
		// stores the same value.
		waitFor("name", () -> text(person, R.id.tv_nickname).equals("张小三"));
		assertEquals("张小三", me().getString("username"));

		person.findViewById(R.id.rl_number).performClick();
		UpdatePersonInfoActivity number = waitForStart(person, UpdatePersonInfoActivity.class);
		// The same edit screen serves the work number, with its own title.
		assertEquals("工号", text(number, R.id.tv_title));
		type(number, R.id.et_input, "SF2024");
		number.findViewById(R.id.fl_right).performClick();
		waitFor("number", () -> text(person, R.id.tv_number).equals("SF2024"));
		assertEquals("SF2024", me().getString("number"));

		// Picks the second company. The server then holds company id 2, and the screen shows that
		// company's name.
		pickCompany(person, R.id.rl_address, 1);
		waitFor("company", () -> me().getInt("company_id") == 2);
		assertEquals("圆通速递", text(person, R.id.tv_company));
	}

	@Test
	public void avatarUploadsAndLogoutEndsTheSession() throws Exception {
		MyCenterActivity center = center();
		center.findViewById(R.id.head_icon).performClick();
		PersonInfoActivity person = waitForStart(center, PersonInfoActivity.class);
		person.findViewById(R.id.person_icon).performClick();
		// The person icon opens a popup, and its photo item leads to a gallery pick, hence false.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		answerPhoto(person, false);
		waitForToast("上传成功");
		String avatar = me().getString("avatar");
		// The server stores avatars under a path prefixed with the courier's id.
		assertTrue(avatar.startsWith("Uploads/avatar/1_"));
		// Fetches the stored file through the proxy. A 200 answer shows the upload was saved.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL("https://api.courier.example/" + avatar)
				.openConnection()).getResponseCode());

		person.findViewById(R.id.btn_logout).performClick();
		// Logout asks for confirmation in a dialog before it proceeds.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitForStart(person, LoginActivity.class);
		// A direct message call with an unknown session id must answer status 2, and the saved
		// session id must be empty.
		assertEquals(2, call("ApiCourier/Messages", "sessionid", "x").getInt("status"));
		assertEquals("", prefs().getString("sessionid", ""));
	}

	@Test
	public void aboutSharesAndSendsFeedback() throws Exception {
		logIn("13800138000", "123456");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.rl_about).performClick();
		waitForStart(about, AboutInfoActivity.class);

		about.findViewById(R.id.rl_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView platforms = (GridView) share.getContentView().findViewById(R.id.share_gridview);
		// Taps the first platform. The test expects a success toast and the popup closed.
		platforms.performItemClick(null, 0, 0);
		waitForToast("分享成功");
		assertFalse(share.isShowing());

		about.findViewById(R.id.rl_yj).performClick();
		TechnicalProblemsAct feedback = waitForStart(about, TechnicalProblemsAct.class);
		// Submit stays disabled until text is entered. type's setText is enough to enable it.
		assertFalse(feedback.findViewById(R.id.btn_submit).isEnabled());
		type(feedback, R.id.et_content, "希望增加夜间模式");
		assertTrue(feedback.findViewById(R.id.btn_submit).isEnabled());
		feedback.findViewById(R.id.btn_submit).performClick();
		waitForToast("提交成功");
		// The feedback must be stored as the first suggestion in the server data.
		assertEquals("希望增加夜间模式", server.data().getJSONArray("suggestions").getJSONObject(0).getString("content"));
	}
}
