/*
 * Feed-row bean with one slot per content kind. Nothing here ties listtype to the filled slot, so
 * callers pick the getter by type, and the other slots may be null.
 */
package com.welrozo.bean;

/**
 * One row of the home-page feed wrapping a notice, vote, guess or topic; listtype says which
 * (see HomePageListType). url is the picture shown, comments the text.
 */
public class HomepageObject {
	/**
	 * Setter only; no getter exposes listtype.
	 */
	private int listtype;
	private String url;
	private String comments;
	private Notice notice;
	private Vote vote;
	private Guess guess;
	private Topic topic;

	public void setListtype(int listtype) {
		this.listtype = listtype;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public Notice getNotice() {
		return notice;
	}
	public void setNotice(Notice notice) {
		this.notice = notice;
	}
	public Vote getVote() {
		return vote;
	}
	public void setVote(Vote vote) {
		this.vote = vote;
	}
	public Guess getGuess() {
		return guess;
	}
	public void setGuess(Guess guess) {
		this.guess = guess;
	}
	public Topic getTopic() {
		return topic;
	}
	public void setTopic(Topic topic) {
		this.topic = topic;
	}
}
