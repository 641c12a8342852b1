/* Stand-in for the view-injection framework's PullToRefreshManager (the framework is not served). */
package com.android.pc.ioc.view;

/** Keeps whether a pull to refresh or a load more is under way, so that one pull runs at a time. */
public class PullToRefreshManager {
	private static final PullToRefreshManager INSTANCE = new PullToRefreshManager();
	private boolean headerRefreshing;
	private boolean footerRefreshing;

	public static PullToRefreshManager getInstance() {
		return INSTANCE;
	}

	/** Returns false while the same kind of pull is still running. */
	public synchronized boolean start(boolean header) {
		if (header ? headerRefreshing : footerRefreshing) {
			return false;
		}
		if (header) {
			headerRefreshing = true;
		} else {
			footerRefreshing = true;
		}
		return true;
	}

	public synchronized void onHeaderRefreshComplete() {
		headerRefreshing = false;
	}

	public synchronized void onFooterRefreshComplete() {
		footerRefreshing = false;
	}
}
