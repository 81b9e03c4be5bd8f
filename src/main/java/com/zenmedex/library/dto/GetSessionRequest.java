/*
 * Asks for a new session, identifying the device by its id instead of by a session.
 */
package com.zenmedex.library.dto;

public class GetSessionRequest extends BaseRequest {

	private String deviceUuid;

	public void setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
	}
}
