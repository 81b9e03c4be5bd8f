/*
 * Stand-in for the Google Maps Android API (Google Play services), which is not served here:
 * only what the app calls. Nothing is drawn; see README.md.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with a camera, markers and the my-location layer. Camera moves end at once and are then
 * reported to the camera-change listener on the main thread. With my location enabled it follows
 * the LocationManager's fixes while its fragment is resumed. Marker taps and drags are user
 * gestures, so nothing here raises them.
 */
public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	/** Size of the world in dp at zoom 0, as in Web Mercator tiles. */
	private static final double WORLD_DP = 256;

	private final MapFragment fragment;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private Location myLocation;
	private int nextMarkerId;
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnMarkerDragListener onMarkerDragListener;

	private final LocationListener myLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (onMyLocationChangeListener != null) {
				onMyLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		follow(fragment.isResumed());
	}

	void follow(boolean resumed) {
		LocationManager locationManager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(myLocationListener);
		if (myLocationEnabled && resumed) {
			for (String provider : locationManager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0, myLocationListener, Looper.getMainLooper());
				}
			}
		}
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		final CameraPosition position = cameraPosition;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	/**
	 * The region that the map view shows around the camera's target at its zoom, in Web Mercator.
	 */
	public Projection getProjection() {
		View view = fragment.getView();
		DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
		int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
		int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
		double world = WORLD_DP * Math.pow(2, cameraPosition.zoom) * metrics.density;
		double halfLng = width / world * 180;
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(cameraPosition.target.latitude) / 2));
		double halfY = height / world * Math.PI;
		LatLng northeast = new LatLng(toLatitude(y + halfY), cameraPosition.target.longitude + halfLng);
		LatLng southwest = new LatLng(toLatitude(y - halfY), cameraPosition.target.longitude - halfLng);
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	private static double toLatitude(double mercatorY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, markers);
		markers.add(marker);
		return marker;
	}
}
