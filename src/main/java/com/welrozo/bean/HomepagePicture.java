/*
 * Mutable banner bean with a picture URL, a title and a target group id that has a setter but no
 * getter.
 */
package com.welrozo.bean;

/**
 * A home-page banner picture leading to a tribe.
 */
public class HomepagePicture {
	private int groupid;
	private String url;
	private String title;

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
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
}
