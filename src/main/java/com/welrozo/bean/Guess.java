/*
 * Guess bean parcelled with its shared fields and the user's answer. Unlike Card, it carries start
 * and end dates and participants but not playnum.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tribe's guessing game. isguessed is 1 once the user has answered; myresult holds that answer.
 */
public class Guess extends ActivityObject implements Parcelable {
	private int isguessed;
	private String myresult;

	public int getIsguessed() {
		return isguessed;
	}
	public void setIsguessed(int isguessed) {
		this.isguessed = isguessed;
	}
	public String getMyresult() {
		return myresult;
	}
	public void setMyresult(String myresult) {
		this.myresult = myresult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The wire order must match CREATOR exactly: shared fields, then addtime, startdate,
		// enddate, participants, isguessed and myresult.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(shorttitle);
		dest.writeString(picture);
		dest.writeString(poster);
		dest.writeInt(groupid);
		dest.writeString(groupname);
		dest.writeString(addtime);
		dest.writeString(startdate);
		dest.writeString(enddate);
		dest.writeInt(participants);
		dest.writeInt(isguessed);
		dest.writeString(myresult);
	}

	public static final Parcelable.Creator<Guess> CREATOR =
		new Parcelable.Creator<Guess>(){
		@Override
		public Guess createFromParcel(Parcel source) {
			// playnum, type and noticeNums are not parcelled and come back as 0 or null.
			Guess val = new Guess();
			val.setId(source.readInt());
			val.setTitle(source.readString());
			val.setShorttitle(source.readString());
			val.setPicture(source.readString());
			val.setPoster(source.readString());
			val.setGroupid(source.readInt());
			val.setGroupname(source.readString());
			val.setAddtime(source.readString());
			val.setStartdate(source.readString());
			val.setEnddate(source.readString());
			val.setParticipants(source.readInt());
			val.setIsguessed(source.readInt());
			val.setMyresult(source.readString());
			return val;
		}

		@Override
		public Guess[] newArray(int size) {
			return new Guess[size];
		}
	};
}
