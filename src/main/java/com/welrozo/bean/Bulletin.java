/*
 * Mutable announcement bean filled from a server response. Start date, end date and duration have
 * setters only.
 */
package com.welrozo.bean;

/**
 * Server announcement shown in the ad bar. btype says what bid points at (url only for btype 6).
 */
public class Bulletin {
	private int bulletionId;
	private String picture;
	private int btype;
	private int bid;
	private String startDate;
	private String endDate;
	private long duration;
	private String url;

	public int getBulletionId() {
		return bulletionId;
	}
	public void setBulletionId(int bulletionId) {
		this.bulletionId = bulletionId;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public int getBtype() {
		return btype;
	}
	public void setBtype(int btype) {
		this.btype = btype;
	}
	public int getBid() {
		return bid;
	}
	public void setBid(int bid) {
		this.bid = bid;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	/**
	 * Meaningful only for btype 6; for other types it holds whatever was received, possibly null.
	 */
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
