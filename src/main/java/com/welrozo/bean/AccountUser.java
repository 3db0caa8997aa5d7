/*
 * Mutable holder for two strings with getters and setters; it validates nothing.
 */
package com.welrozo.bean;

/**
 * Account name and password the server hands back for a third-party logon.
 */
public class AccountUser {
	private String username;
	private String password;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
