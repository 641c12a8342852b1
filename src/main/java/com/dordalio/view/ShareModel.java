/*
 * Holds the title, text and link of one share as plain mutable fields, which SharePopupWindow
 * copies into its share parameters.
 */
package com.dordalio.view;

/**
 * 分享内容
 */
public class ShareModel {
	private String url;
	private String title;
	private String text;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
