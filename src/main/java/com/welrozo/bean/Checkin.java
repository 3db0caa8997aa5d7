/*
 * Mutable check-in bean. The target appears both as programeid, programename and programelogo
 * values and as nested Program and Buluo objects; each is set separately.
 */
package com.welrozo.bean;

/**
 * A user's check-in: the programme or tribe checked into, the comment, and create, the relative
 * time text shown for it.
 */
public class Checkin {
	private int noticeid;
	/**
	 * userinfo and programeid have setters only; no getter exposes them.
	 */
	private UserInfo userinfo;
	private int programeid;
	private String programename;
	private String programelogo;
	private Program program;
	private Buluo buluoinfo;
	private String comments;
	private String create;

	public int getNoticeid() {
		return noticeid;
	}
	public void setNoticeid(int noticeid) {
		this.noticeid = noticeid;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
	public void setProgrameid(int programeid) {
		this.programeid = programeid;
	}
	public String getProgramename() {
		return programename;
	}
	public void setProgramename(String programename) {
		this.programename = programename;
	}
	public String getProgramelogo() {
		return programelogo;
	}
	public void setProgramelogo(String programelogo) {
		this.programelogo = programelogo;
	}
	public Program getProgram() {
		return program;
	}
	public void setProgram(Program program) {
		this.program = program;
	}
	public Buluo getBuluoinfo() {
		return buluoinfo;
	}
	public void setBuluoinfo(Buluo buluoinfo) {
		this.buluoinfo = buluoinfo;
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
}
