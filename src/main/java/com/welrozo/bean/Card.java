/*
 * Card bean holding its own favourite and notice counters next to the shared fields, and parcelled
 * field by field.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tribe's card: a picture with a caption, plus the same counts a topic keeps.
 */
public class Card extends ActivityObject implements Parcelable {
	/**
	 * These three have setters only; noticeNum is separate from the noticeNums field inherited
	 * from ActivityObject.
	 */
	private int isfavorite;
	private int noticeNum;
	private int favoriteNum;

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}
	public void setNoticeNum(int noticeNum) {
		this.noticeNum = noticeNum;
	}
	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes a subset of the shared fields (no dates, participants or type), then the card's
		// counters. CREATOR must read them in exactly this order.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(shorttitle);
		dest.writeString(picture);
		dest.writeString(poster);
		dest.writeInt(groupid);
		dest.writeString(groupname);
		dest.writeInt(playnum);
		dest.writeString(addtime);
		dest.writeInt(isfavorite);
		dest.writeInt(noticeNum);
		dest.writeInt(favoriteNum);
	}

	public static final Parcelable.Creator<Card> CREATOR =
		new Parcelable.Creator<Card>(){
		@Override
		public Card createFromParcel(Parcel source) {
			// Fields that are not parcelled, such as startdate or participants, come back as null
			// or 0.
			Card val = new Card();
			val.setId(source.readInt());
			val.setTitle(source.readString());
			val.setShorttitle(source.readString());
			val.setPicture(source.readString());
			val.setPoster(source.readString());
			val.setGroupid(source.readInt());
			val.setGroupname(source.readString());
			val.setPlaynum(source.readInt());
			val.setAddtime(source.readString());
			val.setIsfavorite(source.readInt());
			val.setNoticeNum(source.readInt());
			val.setFavoriteNum(source.readInt());
			return val;
		}

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};
}
