/* Stand-in for the social sharing SDK's platform (a remote sharing service): it reports the outcome, sends nothing. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	private final String name;
	private final boolean ready;
	private PlatformActionListener listener;

	Platform(String name, boolean ready) {
		this.name = name;
		this.ready = ready;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Completes when the SDK was set up and the share has a title and a link; fails otherwise. */
	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		if (!ready || params.title == null || params.url == null) {
			listener.onError(this, ACTION_SHARE, new IllegalStateException("nothing to share"));
		} else {
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("platform", name);
			listener.onComplete(this, ACTION_SHARE, result);
		}
	}

	public static class ShareParams {
		String title;
		String text;
		String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
