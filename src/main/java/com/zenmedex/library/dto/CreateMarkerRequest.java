/*
 * Session request that carries the marker to be stored on the server.
 */
package com.zenmedex.library.dto;

public class CreateMarkerRequest extends BaseSessionRequest {

	private MyMarker marker;

	public void setMarker(MyMarker marker) {
		this.marker = marker;
	}
}
