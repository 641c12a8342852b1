/*
 * Opens the splash screen, follows it to the login screen, prints every visible text on that
 * screen, and checks that submitting an empty login gives a toast.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.ui.LoadingActivity;
import com.dordalio.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Also the README's start command: the launcher against the stand-in API, printing the screen. */
public class StartAppTest extends ApiTestBase {

	@Test
	public void splashOpensLoginScreen() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Two seconds of main-looper time are run so that the splash screen's delayed start of the
		// next activity fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		System.out.println("Screen shows: " + texts(login.getWindow().getDecorView()));
		assertEquals("登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
		assertNotNull(login.findViewById(R.id.et_username));
		assertNotNull(login.findViewById(R.id.et_password));

		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
	}

	private static String texts(View view) {
		// Views that are hidden or gone add nothing, and neither does anything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint with an ellipsis instead; a TextView with neither
			// text nor hint prints as [null…].
			out.append(text.getText().length() > 0 ? "[" + text.getText() + "]" : "[" + text.getHint() + "…]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
