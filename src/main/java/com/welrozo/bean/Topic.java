/*
 * Extends a superclass bean with topic-specific counters and flattens the combined data into an
 * Android Parcel. writeToParcel interleaves inherited fields with this class's own fields. The
 * CREATOR reads them back in the same order through the matching setters.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Topic extends ActivityObject implements Parcelable{
	/**
	 * Not written to the parcel; only the inherited startdate is written, so a rebuilt Topic has a
	 * null starttime.
	 */
	private String starttime;

	private int favoriteNum;

	private int isfavorite;

	private int noticeNum;
	
	private int mid = 0;
	
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public int getFavoriteNum() {
		return favoriteNum;
	}
	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}
	public int getIsfavorite() {
		return isfavorite;
	}
	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}
	public int getNoticeNum() {
		return noticeNum;
	}
	public void setNoticeNum(int notice_num) {
		this.noticeNum = notice_num;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Inherited and own fields are mixed in this sequence, and createFromParcel must read them
		// in exactly this order.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeInt(groupid);
		dest.writeString(groupname);
		dest.writeInt(favoriteNum);
		dest.writeInt(playnum);
		dest.writeInt(isfavorite);
		dest.writeString(picture);
		dest.writeString(poster);
		dest.writeString(shorttitle);
		dest.writeInt(noticeNum);
		dest.writeInt(mid);
		dest.writeString(startdate);
	}
	
	public static final Parcelable.Creator<Topic> CREATOR = 
		new Parcelable.Creator<Topic>(){
		@Override
		public Topic createFromParcel(Parcel source) {
			// Uses the no-argument constructor; the inherited fields are set through setters that
			// this class does not declare.
			Topic val = new Topic();
			val.setId(source.readInt());
			val.setTitle(source.readString());
			val.setGroupid(source.readInt());
			val.setGroupname(source.readString());
			val.setFavoriteNum(source.readInt());
			val.setPlaynum(source.readInt());
			val.setIsfavorite(source.readInt());
			val.setPicture(source.readString());
			val.setPoster(source.readString());
			val.setShorttitle(source.readString());
			val.setNoticeNum(source.readInt());
			val.setMid(source.readInt());
			val.setStartdate(source.readString());
			return val;
		}

		@Override
		public Topic[] newArray(int size) {
			// Returns an array of the given size with null slots.
			return new Topic[size];
		}
	};
}
