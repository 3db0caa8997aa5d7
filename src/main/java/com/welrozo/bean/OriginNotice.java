/*
 * Holds the notice bean that a Notice nests, with the same core fields but without the program,
 * vote, activity and link data, and flattens it into an Android Parcel. writeToParcel writes all
 * of its fields in a fixed order. The CREATOR reads them back in that same order through the
 * setters. The UserInfo and Topic beans write and read their own fields inline inside that
 * sequence.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OriginNotice implements Parcelable{
	private int noticeid;
	private int actiontype;
	private boolean digest;
	private UserInfo userinfo;
	private String comments;
	private String create;
	private int replynum;
	private int forwardnum;
	/**
	 * Declared as a String here, whereas Notice uses an int under the same name.
	 */
	private String replyto;
	private String source;
	private int groupid;
	private String groupname;
	private int topicid;
	private Topic topic;
	private int ismy;
	private int likenum;
	private String picture;
	private String picturethumbnail;
	
	public int getLikenum() {
		return likenum;
	}
	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}
	public String getPicturethumbnail() {
		return picturethumbnail;
	}
	public void setPicturethumbnail(String picturethumbnail) {
		this.picturethumbnail = picturethumbnail;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public int getIsmy() {
		return ismy;
	}
	public void setIsmy(int ismy) {
		this.ismy = ismy;
	}
	public Topic getTopic() {
		return topic;
	}
	public void setTopic(Topic topic) {
		this.topic = topic;
	}
	public int getNoticeid() {
		return noticeid;
	}
	public void setNoticeid(int noticeid) {
		this.noticeid = noticeid;
	}
	public int getActiontype() {
		return actiontype;
	}
	public void setActiontype(int actiontype) {
		this.actiontype = actiontype;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getCreate() {
		return create;
	}
	public void setCreate(String create) {
		this.create = create;
	}
	public int getReplynum() {
		return replynum;
	}
	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}
	public int getForwardnum() {
		return forwardnum;
	}
	public void setForwardnum(int forwardnum) {
		this.forwardnum = forwardnum;
	}
	public String getReplyto() {
		return replyto;
	}
	public void setReplyto(String replyto) {
		this.replyto = replyto;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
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
	public int getTopicid() {
		return topicid;
	}
	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}
	@Override
	public int describeContents() {
		// Returns 0 to report that no special objects such as file descriptors are in the
		// flattened form.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the layout that createFromParcel expects, so both methods must change
		// together.
		dest.writeInt(noticeid);
		dest.writeInt(actiontype);
		// The boolean travels as 1 for true or 0 for false.
		dest.writeInt(digest ? 1 : 0);
		dest.writeParcelable(userinfo, flags);
		dest.writeString(comments);
		dest.writeString(create);
		dest.writeInt(replynum);
		dest.writeInt(forwardnum);
		// Written as a string to match this class's field type.
		dest.writeString(replyto);
		dest.writeString(source);
		dest.writeInt(groupid);
		dest.writeString(groupname);
		dest.writeInt(topicid);
		// Topic appends its own fields here, and they must all be consumed before ismy is read.
		dest.writeParcelable(topic, flags);
		dest.writeInt(ismy);
		dest.writeInt(likenum);
		dest.writeString(picture);
		dest.writeString(picturethumbnail);
	}
	
	public static final Parcelable.Creator<OriginNotice> CREATOR = 
		new Parcelable.Creator<OriginNotice>(){
		@Override
		public OriginNotice createFromParcel(Parcel source) {
			// Built with the no-argument constructor, then filled one field at a time in write
			// order.
			OriginNotice val = new OriginNotice();
			val.setNoticeid(source.readInt());
			val.setActiontype(source.readInt());
			// Only 1 becomes true; any other int in this slot gives false.
			val.setDigest(source.readInt() == 1);
			// Consumes exactly the values that UserInfo.writeToParcel put at this point, leaving
			// the parcel positioned at comments.
			val.setUserinfo(source.readParcelable(this.getClass().getClassLoader()));
			val.setComments(source.readString());
			val.setCreate(source.readString());
			val.setReplynum(source.readInt());
			val.setForwardnum(source.readInt());
			// Uses readString because the writer used writeString at this slot; reading an int
			// here would shift every later value.
			val.setReplyto(source.readString());
			val.setSource(source.readString());
			val.setGroupid(source.readInt());
			val.setGroupname(source.readString());
			val.setTopicid(source.readInt());
			// The target type must match what was written at this position. The creator's class loader
			// resolves Topic.
			val.setTopic(source.readParcelable(this.getClass().getClassLoader()));
			val.setIsmy(source.readInt());
			val.setLikenum(source.readInt());
			val.setPicture(source.readString());
			val.setPicturethumbnail(source.readString());
			return val;
		}

		@Override
		public OriginNotice[] newArray(int size) {
			// Returns an array of the given size whose slots are all null until the caller fills
			// them.
			return new OriginNotice[size];
		}
	};
	public void setDigest(boolean digest) {
		this.digest = digest;
	}
	public boolean isDigest() {
		return digest;
	}
	
}
