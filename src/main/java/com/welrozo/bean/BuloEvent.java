/*
 * Untyped key-value bag. add overwrites an existing key, get returns null for a missing one, and
 * callers cast what they read.
 */
package com.welrozo.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A polled notification: its type code and the values read with it, by key.
 */
public class BuloEvent {
	private int type;
	private Map<String, Object> values = new HashMap<String, Object>();

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void add(String key, Object value) {
		values.put(key, value);
	}
	public Object get(String key) {
		return values.get(key);
	}
}
