/*
 * Holds one program's listing data as a mutable bean and flattens it into an Android Parcel.
 * writeToParcel writes a fixed subset of the fields in order, and the CREATOR reads the same
 * sequence back through the setters. Fields left out of that sequence do not survive a round trip.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Program  implements Parcelable{
	private int programId;
	private String programName;
	private int category;
	private String description;
	private String startTime;
	/**
	 * Kept as a String here, while UserInfo declares a field of the same name as an int.
	 */
	private String checkinnum;
	private String endTime;
	private int watchers;
	private String poster;
	private int groupid;
	/**
	 * groupTitle and shortTitle start as empty strings rather than null, but their setters store
	 * whatever they are given.
	 */
	private String groupTitle ="";
	private int activityNum;
	/**
	 * Not written to the parcel, so a Program rebuilt by CREATOR has a null channel.
	 */
	private Channel channel;
	private String shortTitle ="";
	/**
	 * Also left out of the parcel, so a rebuilt Program has hour 0.
	 */
	private int hour;
	
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public Channel getChannel() {
		return channel;
	}
	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getWatchers() {
		return watchers;
	}
	public void setWatchers(int watchers) {
		this.watchers = watchers;
	}
	public String getCheckinnum() {
		return checkinnum;
	}
	public void setCheckinnum(String checkinnum) {
		this.checkinnum = checkinnum;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public int getGroupid() {
		return groupid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public int getProgramId() {
		return programId;
	}
	public void setProgramId(int programId) {
		this.programId = programId;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getShortTitle() {
		return shortTitle;
	}
	public void setShortTitle(String shorttitle) {
		this.shortTitle = shorttitle;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors or other special objects are flattened.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// These thirteen values form the parcel layout; shortTitle comes third, right after
		// programName, unlike its declaration position.
		dest.writeInt(programId);
		dest.writeString(programName);
		dest.writeString(shortTitle);
		dest.writeString(description);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeInt(watchers);
		dest.writeString(checkinnum);
		dest.writeString(poster);
		dest.writeInt(groupid);
		dest.writeString(groupTitle);
		dest.writeInt(activityNum);
		// category is declared near the top but written last, and the reader also reads it last.
		dest.writeInt(category);
	}
	
	public static final Parcelable.Creator<Program> CREATOR = 
		new Parcelable.Creator<Program>(){
		@Override
		public Program createFromParcel(Parcel source) {
			// A fresh instance keeps its defaults for anything not read below, which covers
			// channel and hour.
			Program val = new Program();
			val.setProgramId(source.readInt());
			val.setProgramName(source.readString());
			val.setShortTitle(source.readString());
			val.setDescription(source.readString());
			val.setStartTime(source.readString());
			val.setEndTime(source.readString());
			val.setWatchers(source.readInt());
			val.setCheckinnum(source.readString());
			val.setPoster(source.readString());
			val.setGroupid(source.readInt());
			// The string read here replaces the empty-string default with whatever was written.
			val.setGroupTitle(source.readString());
			val.setActivityNum(source.readInt());
			val.setCategory(source.readInt());
			return val;
		}

		@Override
		public Program[] newArray(int size) {
			// Returns an array of the requested size, with every slot null.
			return new Program[size];
		}
	};
	public void setActivityNum(int activityNum) {
		this.activityNum = activityNum;
	}
	public int getActivityNum() {
		return activityNum;
	}
	public String getGroupTitle() {
		return groupTitle;
	}
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}
}
