/*
 * Stand-in for the Google Maps Android API (Google Play services), which is not served here:
 * only what the app calls. Nothing is drawn; see README.md.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The map's fragment. Its view is a plain grey panel whose size sets the map's visible region.
 */
public class MapFragment extends Fragment {

	private GoogleMap map;

	public GoogleMap getMap() {
		if (map == null && getActivity() != null) {
			map = new GoogleMap(this);
		}
		return map;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(getMap());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFE0E0E0);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (map != null) {
			map.follow(true);
		}
	}

	@Override
	public void onPause() {
		if (map != null) {
			map.follow(false);
		}
		super.onPause();
	}
}
