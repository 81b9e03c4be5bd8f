/*
 * Reply to a marker confirmation, carrying a marker alongside the inherited status.
 */
package com.zenmedex.library.dto;

public class ConfirmMarkerResponse extends BaseResponse {

	private MyMarker marker;

	public MyMarker getMarker() {
		return marker;
	}
}
