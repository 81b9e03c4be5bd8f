/*
 * Stand-in for the Google Maps Android API (Google Play services), which is not served here:
 * only what the app calls. Nothing is drawn; see README.md.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on the map, kept in the map's markers until removed.
 */
public final class Marker {

	private final String id;
	private final MarkerOptions options;
	private final Collection<Marker> map;

	public Marker(String id, MarkerOptions options, Collection<Marker> map) {
		this.id = id;
		this.options = options;
		this.map = map;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void setPosition(LatLng position) {
		options.position = position;
	}

	public void setAlpha(float alpha) {
		options.alpha = alpha;
	}

	public void remove() {
		map.remove(this);
	}
}
