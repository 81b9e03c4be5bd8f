/*
 * Stand-in for the Google Maps Android API (Google Play services), which is not served here:
 * only what the app calls. Nothing is drawn; see README.md.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
