/*
 * Reply carrying the texts as key-value pairs, plus the inherited return status.
 */
package com.zenmedex.library.dto;

import java.util.List;

public class GetTextsResponse extends BaseResponse {

	private List<KeyValue> texts;

	public List<KeyValue> getTexts() {
		return texts;
	}
}
