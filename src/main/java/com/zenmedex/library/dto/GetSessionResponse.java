/*
 * Reply carrying the session id that later session requests send back.
 */
package com.zenmedex.library.dto;

public class GetSessionResponse extends BaseResponse {

	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}
}
