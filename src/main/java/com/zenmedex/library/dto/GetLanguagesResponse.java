/*
 * Reply listing the languages, together with the inherited return status.
 */
package com.zenmedex.library.dto;

import java.util.List;

public class GetLanguagesResponse extends BaseResponse {

	private List<Language> languages;

	public List<Language> getLanguages() {
		return languages;
	}
}
