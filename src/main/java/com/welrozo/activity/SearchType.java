/*
 * Kinds of content a search can target.
 */
package com.welrozo.activity;

public enum SearchType {
	User,Program,Blog;
}
