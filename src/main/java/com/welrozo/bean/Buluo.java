/*
 * Mutable tribe bean passed between screens as a Parcelable. writeToParcel and CREATOR must list
 * the same fields in the same order and with the same types. Forecasts and posters are skipped, so
 * a rebuilt object has the default empty forecast list and null posters.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A tribe: the group gathered around one programme. Only the fields written in writeToParcel
 * survive a round trip; forecasts come back empty.
 */
public class Buluo implements Parcelable {
	private int groupId;
	private String groupName;
	private int checkinNum;
	private String description;
	private int favoriteNum;
	private int isfavorite;
	private int rating;
	private int watcherNum;
	private int noticeNum;
	private int topicNum;
	private int voteNum;
	private int guessNum;
	private String fakelive;
	private int videoNum;
	private String poster;
	private boolean isreserved;
	/**
	 * Never null: callers take size() even when the server sent no forecast.
	 */
	private List<Forecast> forecasts = new ArrayList<Forecast>();
	/**
	 * Unlike forecasts it is not initialised and has no getter; it stays null until setPosters.
	 */
	private List<String> posters;

	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setCheckinNum(int checkinNum) {
		this.checkinNum = checkinNum;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getFavoriteNum() {
		return favoriteNum;
	}
	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}
	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public void setWatcherNum(int watcherNum) {
		this.watcherNum = watcherNum;
	}
	public void setNoticeNum(int noticeNum) {
		this.noticeNum = noticeNum;
	}
	public int getTopicNum() {
		return topicNum;
	}
	public void setTopicNum(int topicNum) {
		this.topicNum = topicNum;
	}
	public int getVoteNum() {
		return voteNum;
	}
	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}
	public int getGuessNum() {
		return guessNum;
	}
	public void setGuessNum(int guessNum) {
		this.guessNum = guessNum;
	}
	public String getFakelive() {
		return fakelive;
	}
	public void setFakelive(String fakelive) {
		this.fakelive = fakelive;
	}
	public void setVideoNum(int videoNum) {
		this.videoNum = videoNum;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public boolean isIsreserved() {
		return isreserved;
	}
	public void setIsreserved(boolean isreserved) {
		this.isreserved = isreserved;
	}
	public List<Forecast> getForecasts() {
		return forecasts;
	}
	/**
	 * Stores the caller's list itself; a null argument would make getForecasts return null.
	 */
	public void setForecasts(ArrayList<Forecast> forecasts) {
		this.forecasts = forecasts;
	}
	public void setPosters(ArrayList<String> posters) {
		this.posters = posters;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the wire order. CREATOR reads the same sequence, so a new field must go
		// at the same position in both.
		dest.writeInt(groupId);
		dest.writeString(groupName);
		dest.writeInt(checkinNum);
		dest.writeString(description);
		dest.writeInt(favoriteNum);
		dest.writeInt(isfavorite);
		dest.writeInt(rating);
		dest.writeInt(watcherNum);
		dest.writeInt(noticeNum);
		dest.writeInt(topicNum);
		dest.writeInt(voteNum);
		dest.writeInt(guessNum);
		dest.writeString(fakelive);
		dest.writeInt(videoNum);
		dest.writeString(poster);
		// The boolean is written as an int: 1 for true, 0 for false.
		dest.writeInt(isreserved ? 1 : 0);
	}

	public static final Parcelable.Creator<Buluo> CREATOR =
		new Parcelable.Creator<Buluo>(){
		@Override
		public Buluo createFromParcel(Parcel source) {
			// A fresh instance starts with the empty forecast list, and that is what a round trip
			// yields because forecasts are not parcelled.
			Buluo val = new Buluo();
			val.setGroupId(source.readInt());
			val.setGroupName(source.readString());
			val.setCheckinNum(source.readInt());
			val.setDescription(source.readString());
			val.setFavoriteNum(source.readInt());
			val.setIsfavorite(source.readInt());
			val.setRating(source.readInt());
			val.setWatcherNum(source.readInt());
			val.setNoticeNum(source.readInt());
			val.setTopicNum(source.readInt());
			val.setVoteNum(source.readInt());
			val.setGuessNum(source.readInt());
			val.setFakelive(source.readString());
			val.setVideoNum(source.readInt());
			val.setPoster(source.readString());
			// Only 1 reads back as true; any other int gives false.
			val.setIsreserved(source.readInt() == 1);
			return val;
		}

		@Override
		public Buluo[] newArray(int size) {
			return new Buluo[size];
		}
	};
}
