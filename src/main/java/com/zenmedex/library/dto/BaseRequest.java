/*
 * Common fields of every request: the web-service version and the country and language codes. The
 * version can be set but not read back here.
 */
package com.zenmedex.library.dto;

public class BaseRequest {

	private int version;
	private String countryCode;
	private String languageCode;

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
}
