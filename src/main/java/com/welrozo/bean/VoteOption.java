/*
 * Carries one vote option through a Parcel. writeToParcel writes id, voteid, title and resultnum
 * in that order, and CREATOR reads them back in the same order into a new instance through the
 * setters. Changing the order on one side only would shift every value that is read back.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a vote; resultnum is the number of votes it received.
 */
public class VoteOption implements Parcelable {
	private int id;
	private int voteid;
	private String title;
	private int resultnum;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setVoteid(int voteid) {
		this.voteid = voteid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getResultnum() {
		return resultnum;
	}
	public void setResultnum(int resultnum) {
		this.resultnum = resultnum;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(voteid);
		dest.writeString(title);
		dest.writeInt(resultnum);
	}

	public static final Parcelable.Creator<VoteOption> CREATOR =
		new Parcelable.Creator<VoteOption>(){
		@Override
		public VoteOption createFromParcel(Parcel source) {
			VoteOption val = new VoteOption();
			val.setId(source.readInt());
			val.setVoteid(source.readInt());
			val.setTitle(source.readString());
			val.setResultnum(source.readInt());
			return val;
		}

		@Override
		public VoteOption[] newArray(int size) {
			return new VoteOption[size];
		}
	};
}
