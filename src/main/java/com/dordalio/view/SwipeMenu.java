/*
 * Collects the menu items of one list row in insertion order. getMenuItems returns the live
 * backing list.
 */
package com.dordalio.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单项
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
