/*
 * A pair of strings set once at construction with no setters; toString gives the value, so list
 * widgets show the value rather than the key.
 */
package com.zenmedex.library.dto;

public class KeyValue {

	private String key;
	private String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/** What the spinners show. */
	@Override
	public String toString() {
		return value;
	}
}
