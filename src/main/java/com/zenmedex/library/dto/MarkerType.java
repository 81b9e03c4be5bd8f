/*
 * Marker kinds, each with its wire number and four drawable ids: the map marker, the crosshair
 * shown while placing one, and two add-button icons.
 */
package com.zenmedex.library.dto;

import com.zenmedex.library.R;

/**
 * The value is the number sent on the wire; the icons are drawable ids.
 */
public enum MarkerType {
	/**
	 * Values must stay unique, since fromValue returns the first constant whose number matches.
	 */
	SPEED_TRAP(1, R.drawable.marker_speed_trap, R.drawable.crosshair_speed_trap, R.drawable.add_speed_trap, R.drawable.add_confirm_speed_trap),
	TRAFFIC_EVENT(2, R.drawable.marker_traffic_event, R.drawable.crosshair_traffic_event, R.drawable.add_traffic_event, R.drawable.add_confirm_traffic_event);

	private final int value;
	private final int markerIcon;
	private final int crosshairIcon;
	private final int addIcon;
	private final int addConfirmIcon;

	MarkerType(int value, int markerIcon, int crosshairIcon, int addIcon, int addConfirmIcon) {
		this.value = value;
		this.markerIcon = markerIcon;
		this.crosshairIcon = crosshairIcon;
		this.addIcon = addIcon;
		this.addConfirmIcon = addConfirmIcon;
	}

	public int getValue() {
		return value;
	}

	/** An unknown value gives null. */
	public static MarkerType fromValue(int value) {
		// Linear scan over the constants in declaration order; for example 2 matches TRAFFIC_EVENT
		// on the second step, while 3 matches nothing and falls through.
		for (MarkerType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	public int getMarkerIcon() {
		return markerIcon;
	}

	public int getCrosshairIcon() {
		return crosshairIcon;
	}

	public int getAddIcon() {
		return addIcon;
	}

	public int getAddConfirmIcon() {
		return addConfirmIcon;
	}
}
