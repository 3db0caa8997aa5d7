/*
 * getType returns the integer code, from 1 for ACTION_CHECKIN up to 5 for ACTION_GUESS, for
 * comparison with a notice's action type.
 */
package com.welrozo.service;

/**
 * Notice action kinds, matched against Notice.getActiontype(). Each constant carries the fixed
 * code the server sends.
 */
public enum ActionType {

	ACTION_CHECKIN(1),
	ACTION_FROMGROUP(2),
	ACTION_FROMTOPIC(3),
	ACTION_VOTE(4),
	ACTION_GUESS(5);

	private final int actiontype;

	public int getType(){
		return actiontype;
	}

	ActionType(int code){
		this.actiontype = code;
	}
}
