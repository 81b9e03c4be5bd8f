package com.zenmedex.library;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.MyMarker;
import com.zenmedex.library.util.GsonUtil;

/**
 * Subclasses must set activity before getMarkerType is called, and myMarker before setBg is
 * called. Subclasses keep a no-argument constructor, which the system uses when it recreates the
 * dialog, and myMarker is saved with the dialog's state and restored in onCreate.
 */
public abstract class BasePopupDialog extends DialogFragment {

	protected final String TAG = getClass().getSimpleName();
	private static final String MY_MARKER = "myMarker";
	
	protected MainActivity activity;
	protected MyMarker myMarker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, 0);
		if (savedInstanceState != null && savedInstanceState.containsKey(MY_MARKER)) {
			myMarker = GsonUtil.getInstance().fromJson(savedInstanceState.getString(MY_MARKER), MyMarker.class);
			// The counts are not saved, so they are derived again from the confirmations.
			myMarker.updateConfirmationCount();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (myMarker != null) {
			outState.putString(MY_MARKER, GsonUtil.getInstance().toJson(myMarker));
		}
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
