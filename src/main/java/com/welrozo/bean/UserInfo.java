/*
 * Holds a user's profile and counters as a mutable bean and flattens it into an Android Parcel.
 * writeToParcel writes the identity fields, the counters, the two flag ints and the contact fields
 * in a fixed order. The CREATOR reads them back in that order through the setters. Notice and
 * OriginNotice also write and read this bean inline, so its layout is part of theirs. The credit
 * and role name fields are not in the parcel and come back at their defaults.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements  Parcelable{

	private int userId;// 用户ID
	private String userName;// 用户名
	private String userImage;//图像
	private String userEmail;//email
	private String description;//个性签名
	private int checkinnum;//签到数目
	private int fans_count;//听众数目
	private int followers_count;
	private int followtagnum;
	private int groupnum;
	private int noticenum;
	private int voteNum;
	private int guessNum;
	private int isfollow;
	private int ismyself;
	/**
	 * city and phoneNum start as empty strings; reserveNum is set to 0 explicitly, which is also
	 * the int default.
	 */
	private String city ="";
	private String operator;
	private String sex;
	private String phoneNum ="";
	private String nickName;
	private int reserveNum =0;
	/**
	 * credit, rolename and next_rolename are not written to the parcel, so a rebuilt UserInfo has
	 * 0, null and null for them.
	 */
	private int credit;
	private String rolename;
	private String next_rolename;
	
	public String getRolename() {
		return rolename;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	public String getNext_rolename() {
		return next_rolename;
	}
	public void setNext_rolename(String next_rolename) {
		this.next_rolename = next_rolename;
	}
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getCity() {
		// This getter is null-safe: setCity(null) followed by getCity() gives an empty string,
		// while the field itself still holds null.
		return city==null? "" :city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	//1表示是自己
	public void setIsMySelf(int ismyself) {
		this.ismyself = ismyself;
	}
	public int getIsMyself() {
		return this.ismyself;
	}
	//0没有关注
	public int getIsFollow() {
		return isfollow;
	}
	
	public void setIsFollow(int isfollow) {
		this.isfollow = isfollow;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getFollowers_count() {
		return followers_count;
	}
	public void setFollowers_count(int followersCount) {
		followers_count = followersCount;
	}
	public int getFans_count() {
		return fans_count;
	}
	public void setFans_count(int fansCount) {
		fans_count = fansCount;
	}
	public int getFollowtagnum() {
		return followtagnum;
	}
	public void setFollowtagnum(int followtagnum) {
		this.followtagnum = followtagnum;
	}
	public int getGroupnum() {
		return groupnum;
	}
	public void setGroupnum(int groupnum) {
		this.groupnum = groupnum;
	}
	public int getCheckinnum() {
		return checkinnum;
	}
	public void setCheckinnum(int checkinnum) {
		this.checkinnum = checkinnum;
	}
	public int getNoticenum() {
		return noticenum;
	}
	public void setNoticenum(int noticenum) {
		this.noticenum = noticenum;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getUserImage() {
		return userImage;
	}
	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout that createFromParcel reads back; a new field needs a matching
		// position on both sides, or every later value shifts.
		dest.writeInt(userId);
		dest.writeString(userName);
		dest.writeString(userImage);
		dest.writeString(userEmail);
		dest.writeString(description);
		dest.writeInt(checkinnum);
		dest.writeInt(fans_count);
		dest.writeInt(followers_count);
		dest.writeInt(followtagnum);
		dest.writeInt(groupnum);
		dest.writeInt(noticenum);
		dest.writeInt(voteNum);
		dest.writeInt(guessNum);
		// isfollow and then ismyself are written as ints; the reader restores them through
		// setIsFollow and setIsMySelf in that same order.
		dest.writeInt(isfollow);
		dest.writeInt(ismyself);
		// city is written from the field, not through getCity, so a null city is written as null
		// here.
		dest.writeString(city);
		dest.writeString(operator);
		dest.writeString(sex);
		dest.writeString(phoneNum);
		dest.writeString(nickName);
		dest.writeInt(reserveNum);
	}
	
	public static final Parcelable.Creator<UserInfo> CREATOR = 
		new Parcelable.Creator<UserInfo>(){
		@Override
		public UserInfo createFromParcel(Parcel source) {
			// A new instance starts with the field defaults, including the empty city and
			// phoneNum, which the parceled values then replace.
			UserInfo val = new UserInfo();
			
			val.setUserId(source.readInt());
			val.setUserName(source.readString());
			val.setUserImage(source.readString());
			val.setUserEmail(source.readString());
			val.setDescription(source.readString());
			
			val.setCheckinnum(source.readInt());
			val.setFans_count(source.readInt());
			val.setFollowers_count(source.readInt());
			val.setFollowtagnum(source.readInt());
			val.setGroupnum(source.readInt());
			val.setNoticenum(source.readInt());
			val.setVoteNum(source.readInt());
			val.setGuessNum(source.readInt());
			
			val.setIsFollow(source.readInt());
			val.setIsMySelf(source.readInt());
			// Whatever was written replaces the empty default, and getCity still turns a null into
			// an empty string.
			val.setCity(source.readString());
			val.setOperator(source.readString());
			val.setSex(source.readString());
			val.setPhoneNum(source.readString());
			val.setNickName(source.readString());
			val.setReserveNum(source.readInt());
			return val;
		}

		@Override
		public UserInfo[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new UserInfo[size];
		}
	};
	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}
	public int getVoteNum() {
		return voteNum;
	}
	public void setGuessNum(int guessNum) {
		this.guessNum = guessNum;
	}
	public int getGuessNum() {
		return guessNum;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getReserveNum() {
		return reserveNum;
	}
	public void setReserveNum(int reserveNum) {
		this.reserveNum = reserveNum;
	}
	


}
