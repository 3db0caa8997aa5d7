/*
 * Error value made of a numeric code and an optional message. The constants list the codes: values
 * from 1000 to 1031 for account and message failures, 2000 for weibo, small values and HTTP status
 * numbers such as 401, 404, 411 and 500 for network problems, 600 for parsing and 4001 for
 * directory creation.
 */
package com.welrozo.http;

public class BuloError {
	
	public final static int OPERATION_FAIL_GENERAL = 1000;
	public final static int WEIBO_FAILURE = 2000;
	public static final int USERID_TAKEN = 1001;
	public static final int NICKNAME_TAKEN = 1010;
	public static final int EMAIL_TAKEN = 1002;
	public static final int USERID_NOT_EXIST = 1003;
	public static final int USERID_PASSWORD_NOT_MATCH = 1004;
	public static final int NULL_REQUEST = 1005;
	public static final int MESSAGE_EMPTY_LONG = 1028;
	public static final int MESSAGE_EMPTY_USER = 1029;
	public static final int MESSAGE_TO_ME = 1030;
	public static final int TOWEIBO_ERROR = 1031;
    
    //network error code
    final static public int NETWORK_ERROR = 1;
    final static public int SERVER_DOWN = 2;
    final static public int SERVER_TIMEOUT = 3;
    final static public int MKDIR_ERROR = 4001;
    final static public int API_NOT_FOUND = 404;
    final static public int AUTHENTICATION_FAILURE = 401;
    final static public int SERVER_INTERNAL_ERROR = 500;
    final static public int PARSER_ERROR = 600;
    final static public int LENGTH_REQUIRED = 411;
    
	public int errno;
	public String msg;
	
	public BuloError(int errno, String msg) {
		this.errno = errno;
		this.msg = msg;
	}
	
	/**
	 * msg stays null with this constructor.
	 */
	public BuloError(int errno) {
		this.errno = errno;
	}

}
