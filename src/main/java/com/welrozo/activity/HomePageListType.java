/*
 * Maps home list categories to integer codes 2 to 5; valueOf(int) reverses the mapping and returns
 * null for any other code.
 */
package com.welrozo.activity;

public enum HomePageListType {
	Notice(2), Vote(3), Guess(4), Topic(5);

	private final int listtype;

	public int getType() {
		return listtype;
	}

	public static HomePageListType valueOf(int nListtypeID) {
		switch (nListtypeID) {
		case 2:
			return Notice;
		case 3:
			return Vote;
		case 4:
			return Guess;
		case 5:
			return Topic;
		default:
			return null;
		}
	}

	private HomePageListType(int nListtypeID) {
		listtype = nListtypeID;
	};
}
