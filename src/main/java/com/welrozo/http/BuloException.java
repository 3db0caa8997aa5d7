/*
 * Checked exception that wraps a BuloError, which getError returns unchanged.
 */
package com.welrozo.http;

public class BuloException extends Exception{

	private static final long serialVersionUID = -1258923492867150888L;
	
	private BuloError mError;
	public BuloException(BuloError e){
		mError = e;
	}
	
	public BuloError getError(){
		return mError;
	}
}
