package com.zenmedex.library.dto;

public class ConfirmMarkerRequest extends BaseSessionRequest {

	private Integer markerId;
	/** true confirms the marker, false reports it as not seen. */
	private boolean confirmed;

	public void setMarkerId(Integer markerId) {
		this.markerId = markerId;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
}
