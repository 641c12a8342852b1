/* Stand-in for the push service's PushManager (a remote push service): client id and on/off state kept locally. */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push", Context.MODE_PRIVATE);
	}

	/** Gives this installation a client id once and turns pushing on. */
	public void initialize(Context context) {
		if (!prefs(context).contains("client_id")) {
			prefs(context).edit().putString("client_id", UUID.randomUUID().toString().replace("-", ""))
					.putBoolean("on", true).commit();
		}
	}

	public String getClientid(Context context) {
		return prefs(context).getString("client_id", "");
	}

	public boolean isPushTurnedOn(Context context) {
		return prefs(context).getBoolean("on", false);
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean("on", true).commit();
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean("on", false).commit();
	}
}
