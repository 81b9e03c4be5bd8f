package com.zenmedex.library;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenmedex.library.dto.MarkerType;

import org.junit.Test;

import java.util.List;

/** Markers on the map. */
public class MarkersOnMapTest extends AppTestCase {

	@Test
	public void markersOfTheVisibleRegionAreDrawnAndThoseNoLongerReturnedRemoved() {
		MainActivity activity = startMain();
		createMarker(activity, 40.4168, -3.7038, MarkerType.TRAFFIC_EVENT);
		createMarker(activity, 41.3874, 2.1686, MarkerType.SPEED_TRAP);
		// The first fix centres the map at the default zoom, and the camera change fetches markers.
		sendFix(40.4170, -3.7040, 0);
		List<Marker> markers = markersOf(activity);
		assertEquals(1, markers.size());
		assertEquals(40.4168, markers.get(0).getPosition().latitude, 0);
		assertEquals(R.drawable.marker_traffic_event, (int) field(field(field(markers.get(0), "options"), "icon"), "resourceId"));
		assertEquals(0.5f, (float) field(field(markers.get(0), "options"), "alpha"), 0);

		GoogleMap map = field(activity, "googleMap");
		map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(41.3875, 2.1687)));
		settle();
		assertEquals(1, markers.size());
		assertEquals(41.3874, markers.get(0).getPosition().latitude, 0);
	}

	@Test
	public void belowMinMarkerZoomNothingIsFetched() {
		MainActivity activity = startMain();
		createMarker(activity, 40.4168, -3.7038, MarkerType.SPEED_TRAP);
		GoogleMap map = field(activity, "googleMap");
		int minZoom = activity.getResources().getInteger(R.integer.min_marker_zoom);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4168, -3.7038), minZoom - 1));
		settle();
		assertEquals(0, markersOf(activity).size());
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4168, -3.7038), minZoom));
		settle();
		assertEquals(1, markersOf(activity).size());
	}
}
