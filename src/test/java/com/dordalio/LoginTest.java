/*
 * Robolectric tests of logging in. They cover what a seeded courier's successful login leaves in
 * shared preferences and in the application's stored object, a wrong password surfacing the
 * server's message as a toast, and a malformed phone number stopped on the device.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordalio.application.MyApplication;
import com.dordalio.entity.UserInfo;
import com.dordalio.qcourier.R;
import com.dordalio.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ApiTestBase {

	@Test
	public void seededCourierLogsInAndSessionIsSaved() throws Exception {
		logIn("13800138000", "123456");
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The server builds each session id from a random UUID with its dashes removed, so only
		// its length, 32, is stable enough to assert.
		assertEquals(32, sp.getString("sessionid", "").length());
		assertEquals("5", sp.getString("grap_distance", ""));
		UserInfo info = (UserInfo) MyApplication.getInstance().readObject("user_info");
		assertEquals("13800138000", info.getMobile());
		assertEquals("12", info.getGrap_num());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "13800138000");
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("密码错误");
	}

	@Test
	public void invalidPhoneIsRefusedBeforeSending() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "12345");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("非法的手机号", lastToast());
		// No dialog has appeared at all, which the test takes to show that the phone check ran
		// before any request was sent.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
