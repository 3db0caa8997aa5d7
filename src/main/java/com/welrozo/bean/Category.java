/*
 * Mutable pair of an id and a display name for one category, with no other behaviour.
 */
package com.welrozo.bean;

/**
 * A programme category tab.
 */
public class Category {
	private int categoryId;
	private String categoryName;

	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
