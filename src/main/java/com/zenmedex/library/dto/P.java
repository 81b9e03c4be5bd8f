package com.zenmedex.library.dto;

import com.google.android.gms.maps.model.LatLng;

/**
 * A coordinate as the server sends it. Equal by value, since it keys the map's markers.
 */
public class P {

	private double lat;
	private double lng;

	public P(LatLng latLng) {
		this.lat = latLng.latitude;
		this.lng = latLng.longitude;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof P && Double.compare(lat, ((P) o).lat) == 0 && Double.compare(lng, ((P) o).lng) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(lat) + Double.hashCode(lng);
	}
}
