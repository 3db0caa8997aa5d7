/*
 * Mutable bean for one scheduled airing. It ties a channel (id, name, logo and screenshot flag) to
 * a programme and its start and end times.
 */
package com.welrozo.bean;

/**
 * An upcoming airing of a tribe's programme. startTime is trimmed for display; allStartTime keeps
 * the full date for date arithmetic.
 */
public class Forecast {
	private int channelid;
	private String channelname;
	private String channellogo;
	/**
	 * Setter only; no getter reads the screenshot flag back.
	 */
	private boolean screenshot;
	private int programid;
	private String programname;
	private String startTime;
	private String allStartTime;
	/**
	 * endTime has no full-date twin, so only the start time here supports date arithmetic.
	 */
	private String endTime;

	public int getChannelid() {
		return channelid;
	}
	public void setChannelid(int channelid) {
		this.channelid = channelid;
	}
	public String getChannelname() {
		return channelname;
	}
	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}
	public String getChannellogo() {
		return channellogo;
	}
	public void setChannellogo(String channellogo) {
		this.channellogo = channellogo;
	}
	public void setScreenshot(boolean screenshot) {
		this.screenshot = screenshot;
	}
	public int getProgramid() {
		return programid;
	}
	public void setProgramid(int programid) {
		this.programid = programid;
	}
	public String getProgramname() {
		return programname;
	}
	public void setProgramname(String programname) {
		this.programname = programname;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getAllStartTime() {
		return allStartTime;
	}
	public void setAllStartTime(String allStartTime) {
		this.allStartTime = allStartTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
