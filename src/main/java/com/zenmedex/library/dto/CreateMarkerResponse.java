package com.zenmedex.library.dto;

public class CreateMarkerResponse extends BaseResponse {

	private MyMarker marker;
	/** true when the server already had this marker and returns it instead of a new one. */
	private Boolean existingMarker;

	public MyMarker getMarker() {
		return marker;
	}

	public Boolean isExistingMarker() {
		return existingMarker;
	}
}
