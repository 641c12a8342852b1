/*
 * Watches touches passing through without consuming them. On finger-up, if not busy, it compares
 * the travel since finger-down and triggers refresh or load-more on the first AbsListView child,
 * showing the matching view. busy stays true until refreshFinish or loadmoreFinish calls done.
 */
package com.dordalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordalio.qcourier.R;

/**
 * 下拉刷新、上拉加载：头部(refresh_head)、列表、底部(load_more)竖排；
 * 列表在顶部时下拉回调 onRefresh，在底部时上拉回调 onLoadMore，结束前不再触发
 */
public class PullToRefreshLayout extends LinearLayout {
	/**
	 * Compared with raw event y values in pixels, with no density scaling.
	 */
	private static final int PULL_DISTANCE = 50;
	private OnRefreshListener listener;
	private boolean busy;
	private float downY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !busy && listener != null) {
			AbsListView list = findList();
			// Positive means the finger moved down; e.g. down at 200 and up at 280 gives 80, which
			// is past 50.
			float moved = ev.getY() - downY;
			// The list counts as being at the top when it is empty, or when its first visible item
			// is position 0 with its top edge not scrolled above the view.
			if (moved > PULL_DISTANCE && (list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0))) {
				show(R.id.head_view, R.id.state_tv, R.string.refreshing);
				listener.onRefresh(this);
			} else if (moved < -PULL_DISTANCE && list.getLastVisiblePosition() >= list.getCount() - 1) {
				show(R.id.loadmore_view, R.id.loadstate_tv, R.string.loadings);
				listener.onLoadMore(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private AbsListView findList() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				return (AbsListView) getChildAt(i);
			}
		}
		throw new IllegalStateException("PullToRefreshLayout holds no list");
	}

	private void show(int view, int text, int state) {
		busy = true;
		findViewById(view).setVisibility(View.VISIBLE);
		((TextView) findViewById(text)).setText(state);
	}

	/** 刷新结束，refreshResult 0 成功 1 失败 */
	public void refreshFinish(int refreshResult) {
		done();
	}

	/** 加载结束，refreshResult 0 成功 1 失败 */
	public void loadmoreFinish(int refreshResult) {
		done();
	}

	private void done() {
		busy = false;
		findViewById(R.id.head_view).setVisibility(View.GONE);
		findViewById(R.id.loadmore_view).setVisibility(View.GONE);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
