/*
 * Numeric post-kind codes 1 to 6, with each enum constant holding its code.
 */
package com.welrozo.activity;

public enum PostMsgType {

	PostInGroup(1),
	PostInTopic(2),
	PostInReply(3),
	PostMySelf(4),
	PostInVote(5),
	PostPic(6);
	
	private final int posttype;
	
	public int getType(){
		return posttype;
	}
	
	/**
	 * Maps a code back to its constant; any code outside 1 to 6 returns null.
	 */
	public static PostMsgType valueOf(int code){
		PostMsgType posttype = null;
		switch (code) {
		case 1:
			posttype = PostInGroup;
			break;	
		case 2:
			posttype = PostInTopic;
			break;
		case 3:
			posttype = PostInReply;
			break;
		case 4:
			posttype = PostMySelf;
			break;
		case 5:
			posttype = PostInVote;
			break;
		case 6:
			posttype = PostPic;
			break;
		}
		return posttype;
	}
	
	PostMsgType(int code){
		this.posttype = code;
	}
}
