/*
 * Session id and device id pair carried by session requests; set once and never read back here.
 */
package com.zenmedex.library.dto;

public class Session {

	private String sessionId;
	private String deviceUuid;

	public Session(String sessionId, String deviceUuid) {
		this.sessionId = sessionId;
		this.deviceUuid = deviceUuid;
	}
}
