/*
 * Mutable video bean. id can be set but has no getter, so callers read only title, url and
 * protocol.
 */
package com.welrozo.bean;

/**
 * A tribe video; protocol tells the player how to open url.
 */
public class VideoInfo {
	private int id;
	private String title;
	private String url;
	private String protocol;

	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
