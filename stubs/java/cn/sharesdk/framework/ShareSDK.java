/* Stand-in for the social sharing SDK's entry point (a remote sharing service): nothing is sent. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static boolean ready;

	public static void initSDK(Context context) {
		ready = true;
	}

	/** The named platform; sharing before initSDK fails. */
	public static Platform getPlatform(String name) {
		return new Platform(name, ready);
	}
}
