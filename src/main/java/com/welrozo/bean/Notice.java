/*
 * Holds one notice record as a mutable bean with getters and setters, and flattens it into an
 * Android Parcel so it can be passed between components and rebuilt on the other side.
 * writeToParcel emits every field as a fixed sequence of ints, strings and nested Parcelables. The
 * CREATOR reads that same sequence back into a new instance through the setters. The nested
 * UserInfo, Topic and OriginNotice beans write and read their own fields inline, so their layouts
 * become part of this one. The write and read sequences must stay in step: changing a field on one
 * side alone shifts every later value.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Notice implements Parcelable{
	private int noticeid;
	private int actiontype;
	/**
	 * Stored as a boolean but carried in the parcel as an int slot.
	 */
	private boolean digest;
	private UserInfo userinfo;
	private String comments;
	private String create;
	private int replynum;
	private int forwardnum;
	/**
	 * An int here, while OriginNotice declares a field of the same name as a String, so the two
	 * parcel layouts use different calls at this slot.
	 */
	private int replyto;
	private String source;
	private int groupid;
	private String groupname;
	private String programname;
	private int programid;
	private int topicid;
	private Topic topic;
	/**
	 * Parceled inline right after topic; OriginNotice holds no OriginNotice of its own, so this
	 * nesting stops at one level.
	 */
	private OriginNotice originNotice;
	private int ismy;
	private int likenum;
	private String picture;
	private String picturethumbnail;
	private int voteid;
	/**
	 * activityId and activityType start at -1 rather than 0, so a Notice made with new and never
	 * given values reports -1 for both.
	 */
	private int activityId = -1;
	private int activityType = -1;
	private String activityTitle;
	private String source_url;
	
	public String getSource_url() {
		return source_url;
	}
	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public int getActivityType() {
		return activityType;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public String getActivityTitle() {
		return activityTitle;
	}
	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}
	public int getLikenum() {
		return likenum;
	}
	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}
	public int getVoteid() {
		return voteid;
	}
	public void setVoteid(int voteid) {
		this.voteid = voteid;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPicturethumbnail() {
		return picturethumbnail;
	}
	public void setPicturethumbnail(String picturethumbnail) {
		this.picturethumbnail = picturethumbnail;
	}
	public int getIsmy() {
		return ismy;
	}
	public void setIsmy(int ismy) {
		this.ismy = ismy;
	}
	public OriginNotice getOriginNotice() {
		return originNotice;
	}
	public void setOriginNotice(OriginNotice originNotice) {
		this.originNotice = originNotice;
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
	public int getReplyto() {
		return replyto;
	}
	public void setReplyto(int replyto) {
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
		// Returns 0 to report that the flattened form holds no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel layout; createFromParcel reads the values back in exactly
		// this sequence and has no field names to go by.
		dest.writeInt(noticeid);
		dest.writeInt(actiontype);
		// Encoded as 1 for true and 0 for false.
		dest.writeInt(digest ? 1 : 0);
		// The same flags are passed down, so the nested bean is written under the same conditions
		// as this notice.
		dest.writeParcelable(userinfo, flags);
		dest.writeString(comments);
		dest.writeString(create);
		dest.writeInt(replynum);
		dest.writeInt(forwardnum);
		dest.writeInt(replyto);
		dest.writeString(source);
		dest.writeInt(groupid);
		dest.writeString(groupname);
		// programid is written before programname, the reverse of their declaration order; the
		// reader follows this order, not the declarations.
		dest.writeInt(programid);
		dest.writeString(programname);
		dest.writeInt(topicid);
		dest.writeParcelable(topic, flags);
		dest.writeParcelable(originNotice, flags);
		dest.writeInt(ismy);
		dest.writeInt(likenum);
		dest.writeString(picture);
		dest.writeString(picturethumbnail);
		// The last fields are written in a different order from their declarations, with voteid
		// last, and createFromParcel must keep that same tail order.
		dest.writeInt(activityId);
		dest.writeInt(activityType);
		dest.writeString(activityTitle);
		dest.writeString(source_url);
		dest.writeInt(voteid);
	}
	
	public static final Parcelable.Creator<Notice> CREATOR = 
		new Parcelable.Creator<Notice>(){
		@Override
		public Notice createFromParcel(Parcel source) {
			// The -1 defaults for activityId and activityType are always replaced below by the
			// values read from the parcel.
			Notice val = new Notice();
			val.setNoticeid(source.readInt());
			val.setActiontype(source.readInt());
			// Compares with 1, so any other int found in this slot reads as false.
			val.setDigest(source.readInt() == 1);
			// The creator's own class loader is passed so the nested bean classes can be resolved.
			// Each target type must match the type written at the same position.
			val.setUserinfo(source.readParcelable(this.getClass().getClassLoader()));
			val.setComments(source.readString());
			val.setCreate(source.readString());
			val.setReplynum(source.readInt());
			val.setForwardnum(source.readInt());
			val.setReplyto(source.readInt());
			val.setSource(source.readString());
			val.setGroupid(source.readInt());
			val.setGroupname(source.readString());
			// Reads the int before the string to mirror the write order; swapping them would
			// misread this value and every value after it.
			val.setProgramid(source.readInt());
			val.setProgramname(source.readString());
			val.setTopicid(source.readInt());
			val.setTopic(source.readParcelable(this.getClass().getClassLoader()));
			val.setOriginNotice(source.readParcelable(this.getClass().getClassLoader()));
			val.setIsmy(source.readInt());
			val.setLikenum(source.readInt());
			val.setPicture(source.readString());
			val.setPicturethumbnail(source.readString());
			val.setActivityId(source.readInt());
			val.setActivityType(source.readInt());
			val.setActivityTitle(source.readString());
			val.setSource_url(source.readString());
			val.setVoteid(source.readInt());
			return val;
		}

		@Override
		public Notice[] newArray(int size) {
			// Returns an array of the requested size with every slot null; the caller fills the
			// slots.
			return new Notice[size];
		}
	};
	public void setProgramid(int programid) {
		this.programid = programid;
	}
	public int getProgramid() {
		return programid;
	}
	public void setProgramname(String programname) {
		this.programname = programname;
	}
	public String getProgramname() {
		return programname;
	}
	public void setDigest(boolean digest) {
		this.digest = digest;
	}
	public boolean isDigest() {
		return digest;
	}
	
}
