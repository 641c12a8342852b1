/*
 * Callback that fills an empty SwipeMenu each time the open row is drawn.
 */
package com.dordalio.view;

/**
 * 为每行生成侧滑菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
