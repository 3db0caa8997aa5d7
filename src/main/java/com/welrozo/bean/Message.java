/*
 * Mutable private-message bean with both ends as UserInfo. isRead and created have setters only.
 */
package com.welrozo.bean;

/**
 * A private message. ismy is 1 when the current user sent it.
 */
public class Message {
	private int mid;
	private int isRead;
	private int ismy;
	private String created;
	private String text;
	private UserInfo sender;
	private UserInfo recipient;

	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public int getIsmy() {
		return ismy;
	}
	public void setIsmy(int ismy) {
		this.ismy = ismy;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public UserInfo getSender() {
		return sender;
	}
	public void setSender(UserInfo sender) {
		this.sender = sender;
	}
	public UserInfo getRecipient() {
		return recipient;
	}
	public void setRecipient(UserInfo recipient) {
		this.recipient = recipient;
	}
}
