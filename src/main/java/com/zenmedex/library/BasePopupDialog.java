package com.zenmedex.library;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.MyMarker;

/**
 * Subclasses must set activity before getMarkerType is called, and myMarker before setBg is
 * called.
 */
public abstract class BasePopupDialog extends DialogFragment {

	protected final String TAG = getClass().getSimpleName();
	
	protected MainActivity activity;
	protected MyMarker myMarker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, 0);
	}
	
	protected void setBg(View v, MarkerType type) {
		// Set background according to marker type
		int bgId = R.drawable.popup_speed_trap_bg;
		switch (type) {
		case SPEED_TRAP:
			bgId = R.drawable.popup_speed_trap_bg;
			break;
		case TRAFFIC_EVENT:
		// Any type other than a speed trap gets the traffic-event background.
		default:
			bgId = R.drawable.popup_traffic_event_bg;
			break;
		}
		v.setBackground(getResources().getDrawable(bgId));
	}
	
	protected String getMarkerType(MarkerType type) {
		return activity.getMarkerType(type);
	}

}
