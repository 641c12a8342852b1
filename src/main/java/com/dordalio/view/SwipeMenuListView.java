/*
 * Wraps the list adapter so that a leftward swipe on a row shows a row of menu buttons beside its
 * content, and a rightward swipe closes it. onTouchEvent decides which row is open and stores it
 * in openPosition. MenuAdapter reads that field while drawing, so every change to it is followed
 * by notifyDataSetChanged. At most one row is open at a time. setAdapter must run before the first
 * touch, because the touch handler notifies the wrapper.
 */
package com.dordalio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 侧滑菜单列表：向左滑动一行显示它的菜单，向右滑动收起；点菜单项回调 OnMenuItemClickListener
 */
public class SwipeMenuListView extends ListView {
	/**
	 * Minimum horizontal travel, in pixels, between down and up for a gesture to count as a swipe.
	 */
	private static final int SWIPE_DISTANCE = 60;
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	/**
	 * List position whose menu is shown, or INVALID_POSITION when none is.
	 */
	private int openPosition = INVALID_POSITION;
	private float downX;
	private float downY;
	private MenuAdapter menuAdapter;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter handed in is wrapped, so ListView works only with the wrapper.
		menuAdapter = new MenuAdapter(adapter);
		super.setAdapter(menuAdapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// Swipe only when the finger moved more than SWIPE_DISTANCE sideways and more sideways
			// than vertically. For example, dx -80 with dy 30 opens a row, dx 80 closes any open
			// row, and dx 50 passes on as a normal touch.
			if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				// The row is found from the down point, so the row where the swipe began opens.
				// pointToPosition may return INVALID_POSITION, and then nothing opens.
				openPosition = dx < 0 ? pointToPosition((int) downX, (int) downY) : INVALID_POSITION;
				menuAdapter.notifyDataSetChanged();
				// Sends the list a cancel built from this event, so it drops the pressed state and
				// does not treat the swipe as a row click. The copy is recycled afterwards.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnMenuItemClickListener {
		/**
		 * position is the list row, and index is the item's place in the menu the creator filled.
		 */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/** 每行：原来的内容，打开的一行后面跟着菜单项 */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
			// Forwards changes and invalidation from the wrapped adapter, so the list redraws when
			// the caller's data changes.
			inner.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					notifyDataSetChanged();
				}

				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			return inner.getCount();
		}

		public Object getItem(int position) {
			return inner.getItem(position);
		}

		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are always LinearLayouts built here, with the inner adapter's content
			// as child 0. That child is handed back to the inner adapter for reuse before the row
			// is cleared.
			LinearLayout row = (LinearLayout) convertView;
			View content = inner.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null) {
				row = new LinearLayout(getContext());
			}
			// Removes the old content and any menu buttons, so a recycled row that was open shows
			// no stale menu.
			row.removeAllViews();
			// Zero width with weight 1 lets the content take whatever space the menu buttons
			// leave.
			row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			if (position == openPosition && creator != null) {
				// A new menu is built on every redraw of the open row, so menus are never shared
				// between draws.
				final SwipeMenu menu = new SwipeMenu();
				creator.create(menu);
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					final int index = i;
					View item = menu.getMenuItems().get(i).createView();
					item.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Closes the menu before calling the listener, so the listener sees no
							// row open.
							openPosition = INVALID_POSITION;
							notifyDataSetChanged();
							if (menuListener != null) {
								menuListener.onMenuItemClick(position, menu, index);
							}
						}
					});
					row.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				}
			}
			return row;
		}
	}
}
