package com.zenmedex.library.dto;

/**
 * The value is stored in the preferences and is also the text key of the type's label.
 */
public enum WarningType {
	ALWAYS("always"),
	POLICE("police"),
	TRAFFIC("traffic"),
	OFF("off");

	private final String value;

	WarningType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** An unknown value gives null. */
	public static WarningType fromValue(String value) {
		for (WarningType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
