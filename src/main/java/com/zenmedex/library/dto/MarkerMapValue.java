/*
 * Pairs a map marker with the app's marker data behind it; the map marker stays fixed, while the
 * data can be replaced through setMyMarker.
 */
package com.zenmedex.library.dto;

import com.google.android.gms.maps.model.Marker;

public class MarkerMapValue {

	private Marker marker;
	private MyMarker myMarker;

	public MarkerMapValue(Marker marker, MyMarker myMarker) {
		this.marker = marker;
		this.myMarker = myMarker;
	}

	public Marker getMarker() {
		return marker;
	}

	public MyMarker getMyMarker() {
		return myMarker;
	}

	public void setMyMarker(MyMarker myMarker) {
		this.myMarker = myMarker;
	}
}
