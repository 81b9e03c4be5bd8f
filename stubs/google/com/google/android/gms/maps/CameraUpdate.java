/*
 * Stand-in for the Google Maps Android API (Google Play services), which is not served here:
 * only what the app calls. Nothing is drawn; see README.md.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: the new target and zoom, each null where the camera keeps its own.
 */
public final class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition position) {
		return new CameraPosition(target == null ? position.target : target, zoom == null ? position.zoom : zoom);
	}
}
