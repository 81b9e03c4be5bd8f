package com.zenmedex.library.dto;

public class GetMarkersByRadiusRequest extends GetMarkersRequest {

	private P coord;
	/** Metres around coord. */
	private Integer radius;
	/** Null asks for every type. */
	private MarkerType type;

	public void setCoord(P coord) {
		this.coord = coord;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public void setType(MarkerType type) {
		this.type = type;
	}
}
