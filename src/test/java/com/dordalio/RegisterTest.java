/*
 * Robolectric tests of the sign-up and password-reset flows: the three registration screens ending
 * at the login screen, a wrong SMS code, a password reset, and the details form's checks in order.
 * smsCode requests a code on a given screen and types in the code the server last recorded for
 * that mobile, so no test needs to know a code beforehand.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.PopupWindow;

import com.dordalio.qcourier.R;
import com.dordalio.ui.ChangPasswordActivity;
import com.dordalio.ui.HttpContent;
import com.dordalio.ui.LoginActivity;
import com.dordalio.ui.RegActivity;
import com.dordalio.ui.RegActivity_Info;
import com.dordalio.ui.RegActivity_chanage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class RegisterTest extends ApiTestBase {

	/** Asks for a code on the given screen and types it in. */
	private void smsCode(Activity screen, String mobile) throws Exception {
		type(screen, R.id.et_phone, mobile);
		screen.findViewById(R.id.btn_code).performClick();
		waitForToast("验证码发送成功");
		// The server keeps every sent code in an outbox, and lastCode returns the newest one for
		// this mobile, or null if none was sent.
		type(screen, R.id.et_code, server.lastCode(mobile));
	}

	@Test
	public void newCourierRegistersThroughThreeScreensAndLogsIn() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		smsCode(reg, "13600136000");
		// After a code is sent, the button stays disabled while its countdown runs.
		waitFor("countdown", () -> !reg.findViewById(R.id.btn_code).isEnabled());
		type(reg, R.id.et_password, "abc123");
		reg.findViewById(R.id.btn_next).performClick();
		RegActivity_Info info = waitForStart(reg, RegActivity_Info.class);

		type(info, R.id.et_name, "王五");
		type(info, R.id.et_numbers, "ZT3003");
		pickCompany(info, R.id.tv_company, 2);
		assertEquals("中通快递", ((android.widget.TextView) info.findViewById(R.id.tv_company)).getText().toString());

		info.findViewById(R.id.btn_upload).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		answerPhoto(info, true);
		info.findViewById(R.id.btn_next).performClick();
		RegActivity_chanage last = waitForStart(info, RegActivity_chanage.class);

		last.findViewById(R.id.btn_take).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		answerPhoto(last, false);
		last.findViewById(R.id.btn_next).performClick();
		waitForStart(last, LoginActivity.class);

		// Index 2 is the new courier, appended after the two seeded ones.
		JSONObject courier = server.data().getJSONArray("couriers").getJSONObject(2);
		assertEquals("王五", courier.getString("username"));
		assertEquals("3", courier.getString("company_id"));
		assertEquals("ZT3003", courier.getString("number"));
		assertTrue(courier.getString("card").endsWith(".jpg"));
		assertNotNull(logIn("13600136000", "abc123"));
	}

	@Test
	public void wrongCodeIsRefusedWithServerMessage() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		smsCode(reg, "13600136000");
		// Codes are random six-digit numbers and could be 000000, so the wrong code is whichever
		// of 000000 and 111111 differs from the real one.
		type(reg, R.id.et_code, "000000".equals(server.lastCode("13600136000")) ? "111111" : "000000");
		type(reg, R.id.et_password, "abc123");
		reg.findViewById(R.id.btn_next).performClick();
		waitForToast("验证码错误");
		reg.findViewById(R.id.tv_http).performClick();
		waitForStart(reg, HttpContent.class);
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		ChangPasswordActivity change = Robolectric.buildActivity(ChangPasswordActivity.class).setup().get();
		smsCode(change, "13800138000");
		type(change, R.id.et_password, "newpass");
		change.findViewById(R.id.btn_submit).performClick();
		waitForToast("重置成功");
		// A successful reset finishes the screen, and logging in with the new password then shows
		// the server stored it.
		assertTrue(change.isFinishing());
		assertNotNull(logIn("13800138000", "newpass"));
	}

	@Test
	public void detailsFormStopsAtEachMissingField() throws Exception {
		RegActivity_Info info = Robolectric.buildActivity(RegActivity_Info.class).setup().get();
		info.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入姓名", lastToast());
		type(info, R.id.et_name, "王五");
		info.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择公司名称", lastToast());
		// The company field is typed directly rather than picked from the list, which is enough
		// for the form's check to pass.
		type(info, R.id.tv_company, "中通快递");
		type(info, R.id.et_numbers, "ZT3003");
		info.findViewById(R.id.btn_next).performClick();
		assertEquals("请上传您的头像", lastToast());

		// a file where the picture folder goes: the cropped picture can't be saved
		new File(Environment.getExternalStorageDirectory(), "QcourierImg").createNewFile();
		info.findViewById(R.id.btn_upload).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		answerPhoto(info, false);
		// The photo flow ran to its end, yet the form gives the same toast as before, so a failed
		// save leaves it without a picture.
		info.findViewById(R.id.btn_next).performClick();
		assertEquals("请上传您的头像", lastToast());
	}
}
