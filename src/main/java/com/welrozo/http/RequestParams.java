/*
 * Collects name/value pairs for an HTTP request. Every put overload ends in put(String, String),
 * which appends a BasicNameValuePair only when the value is non-null. getParamString and
 * getParamsList then hand the collected pairs to the caller.
 */
package com.welrozo.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Request parameters in the order they were put. Numbers are sent as their decimal text; a null
 * value leaves the key out.
 */
public class RequestParams {
	/**
	 * Duplicate keys are kept as separate pairs, so put("a", 1) then put("a", 2) gives "a=1&a=2".
	 */
	private final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

	public RequestParams() {
	}

	public RequestParams(String key, String value) {
		put(key, value);
	}

	public RequestParams(String key, int value) {
		put(key, value);
	}

	public void put(String key, String value) {
		if (value != null) {
			params.add(new BasicNameValuePair(key, value));
		}
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/**
	 * String.valueOf gives Java's double text, so 2.5 becomes "2.5" and 3 becomes "3.0".
	 */
	public void put(String key, double value) {
		put(key, String.valueOf(value));
	}

	/**
	 * URL-encoded "k=v&k2=v2" in UTF-8, the same text for the same puts.
	 */
	public String getParamString() {
		return URLEncodedUtils.format(params, HTTP.UTF_8);
	}

	/**
	 * Returns the live list itself, so pairs added through it also show in later getParamString
	 * calls.
	 */
	public List<BasicNameValuePair> getParamsList() {
		return params;
	}
}
