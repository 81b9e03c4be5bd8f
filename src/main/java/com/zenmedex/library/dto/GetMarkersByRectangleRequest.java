/*
 * Asks for the markers inside the box given by its northeast and southwest corners, optionally
 * with their confirmations.
 */
package com.zenmedex.library.dto;

public class GetMarkersByRectangleRequest extends GetMarkersRequest {

	private P northeast;
	private P southwest;

	public void setNortheast(P northeast) {
		this.northeast = northeast;
	}

	public void setSouthwest(P southwest) {
		this.southwest = southwest;
	}
}
