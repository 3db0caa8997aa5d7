/*
 * Mutable base bean for the kinds of tribe activity. Subclasses add their own fields and
 * Parcelable code, reading these protected fields directly when they write a parcel. getTypeIconId
 * picks a badge drawable from the runtime subclass.
 */
package com.welrozo.bean;

import com.welrozo.R;

/**
 * Data shared by a tribe's activities (topic, vote, guess, card). Not Parcelable itself: each
 * subclass writes these protected fields in its own writeToParcel order.
 */
public class ActivityObject {
	protected int id;
	protected String title;
	protected int groupid;
	protected String groupname;
	protected int playnum;
	protected String picture;
	protected String poster;
	protected String shorttitle;
	protected String startdate;
	protected String enddate;
	/**
	 * addtime and type have setters only; Card and Guess read addtime straight from the field when
	 * they parcel.
	 */
	protected String addtime;
	protected int participants;
	protected String type;
	/**
	 * Distinct from Card's own noticeNum field; the names differ by one letter.
	 */
	protected int noticeNums;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getGroupid() {
		return groupid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public int getPlaynum() {
		return playnum;
	}
	public void setPlaynum(int playnum) {
		this.playnum = playnum;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getShorttitle() {
		return shorttitle;
	}
	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public int getParticipants() {
		return participants;
	}
	public void setParticipants(int participants) {
		this.participants = participants;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getNoticeNums() {
		return noticeNums;
	}
	public void setNoticeNums(int noticeNums) {
		this.noticeNums = noticeNums;
	}

	/**
	 * Drawable naming the kind of activity on the tribe's poster gallery; 0 when there is none.
	 */
	public int getTypeIconId() {
		// The first matching check wins, so if one of these types ever extended another, the
		// subtype's check must stay above its parent's.
		if (this instanceof Vote)
			return R.drawable.icon_vote;
		if (this instanceof Guess)
			return R.drawable.icon_guess;
		if (this instanceof Card)
			return R.drawable.icon_card;
		if (this instanceof Topic)
			return R.drawable.icon_topic;
		// A plain ActivityObject or any other subclass gets 0, which callers must treat as no
		// icon.
		return 0;
	}
}
