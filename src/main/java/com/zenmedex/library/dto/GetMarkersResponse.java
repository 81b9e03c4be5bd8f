/*
 * Reply carrying the list of markers found, plus the inherited return status.
 */
package com.zenmedex.library.dto;

import java.util.List;

public class GetMarkersResponse extends BaseResponse {

	private List<MyMarker> markers;

	public List<MyMarker> getMarkers() {
		return markers;
	}
}
