package com.zenmedex.library;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmedex.library.dto.CreateMarkerRequest;
import com.zenmedex.library.dto.CreateMarkerResponse;
import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.MyMarker;
import com.zenmedex.library.dto.P;
import com.zenmedex.library.dto.Session;

/**
 * Popup that collects a subtype and comment for a new marker at a given position and sends it to
 * the server. Whenever it closes, it reports to MainActivity whether a new marker was created.
 */
public class AddMarkerPopupDialog extends BasePopupDialog implements View.OnClickListener {
	
	private TextView markerTypeTextView;
	private RadioGroup markerSubtypeRadioGroup;
	private RadioButton accidentRadioButton;
	private RadioButton roadWorkRadioButton;
	private RadioButton trafficJamRadioButton;
	private EditText commentEditText;
	private Button doneButton;
	private Button cancelButton;
	/**
	 * Stays false unless the server confirms a new marker. It is passed to the activity on every
	 * close.
	 */
	private boolean isMarkerAdded = false;
	
	/**
	 * Used by the system when it recreates the dialog. BasePopupDialog restores the marker.
	 */
	public AddMarkerPopupDialog() {
	}
	
	/**
	 * Create a new instance of AddMarkerPopupDialog for a marker of the given type at the given coordinates.
	 */
	public AddMarkerPopupDialog(P coord, MarkerType type) {
		// The marker is built here so its type is already set when onCreateView picks the
		// background and decides whether to show the subtype group.
		myMarker = new MyMarker();
		myMarker.setCoord(coord);
		myMarker.setType(type);
	}
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Owner activity
		activity = (MainActivity) getActivity();
		
		// Get view layout
		View v = inflater.inflate(R.layout.add_marker_popup, null);
		setBg(v, myMarker.getType());
		markerTypeTextView = (TextView) v.findViewById(R.id.markerTypeTextView);
		markerSubtypeRadioGroup = (RadioGroup) v.findViewById(R.id.markerSubtypeRadioGroup);
		accidentRadioButton = (RadioButton) v.findViewById(R.id.accidentRadioButton);
		roadWorkRadioButton = (RadioButton) v.findViewById(R.id.roadWorkRadioButton);
		trafficJamRadioButton = (RadioButton) v.findViewById(R.id.trafficJamRadioButton);		
		commentEditText = (EditText) v.findViewById(R.id.commentEditText);
		doneButton = (Button) v.findViewById(R.id.doneButton);
		cancelButton = (Button) v.findViewById(R.id.cancelButton);
		
		markerTypeTextView.setText(getMarkerType(myMarker.getType()));
		// Traffic event radio buttons
		accidentRadioButton.setText(activity.app.getText("accident"));
		roadWorkRadioButton.setText(activity.app.getText("road_work"));
		trafficJamRadioButton.setText(activity.app.getText("traffic_jam"));
		// Common view elements
		commentEditText.setHint(activity.app.getText("comment")); // i18n
		doneButton.setText(activity.app.getText("done")); // i18n
		cancelButton.setText(activity.app.getText("cancel")); // i18n
		
		// Show or hide radio buttons according to marker type
		switch (myMarker.getType()) {
		case SPEED_TRAP:
			markerSubtypeRadioGroup.setVisibility(View.GONE);
			break;
		case TRAFFIC_EVENT:
			markerSubtypeRadioGroup.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		// Add Listeners
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		return v;
	}
	
	public interface FinishAddMarkerPopupDialogListener {
		public void onFinishAddMarkerPopupDialog(boolean isMarkerAdded);
	}
	
	@Override
	public void onClick(View v) { 
		int viewId = v.getId();
		if (viewId == R.id.doneButton) {
			myMarker.setStatusId(1);
			myMarker.setComment(commentEditText.getText().toString());
			// Subtype codes: accident is 1, road work is 2, and anything else, including no
			// selection, is 3. Markers that are not traffic events get 0.
			if (myMarker.getType() == MarkerType.TRAFFIC_EVENT) {
				if (markerSubtypeRadioGroup.getCheckedRadioButtonId() == accidentRadioButton.getId()) {
					myMarker.setSubtype(1);
				}
				else if (markerSubtypeRadioGroup.getCheckedRadioButtonId() == roadWorkRadioButton.getId()) {
					myMarker.setSubtype(2);
				}
				else {
					myMarker.setSubtype(3);
				}
			}
			else {
				myMarker.setSubtype(0);
			}
			// The popup stays open while the task runs. onPostExecute dismisses it once the
			// outcome is known.
			new CreateMarkerTask(activity).execute();
		}
		else if (viewId == R.id.cancelButton) {
			isMarkerAdded = false;
			// Dismissing runs onDismiss, which reports false to the activity.
			dismiss();
		}
	}
	
	/** 
	 * Called when the user cancels the dialog box. The owner Activity is not called here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel is always followed by a dismiss, and onDismiss reports to the activity, so the
		// activity receives the callback once.
		super.onCancel(dialog);
	}
	
	/** 
	 * Called when the dialog is dismissed. Call callback method in the owner Activity.
	 * In this case it will process if a marker was added or not.
 	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		activity.onFinishAddMarkerPopupDialog(isMarkerAdded);
	}
	
	/** 
	 * Create a new marker and send it to the server.
	 */
	public class CreateMarkerTask extends AsyncTask<Void, Void, Boolean[]> {
		
		private Context context;
		private ProgressDialog dialog;
		
		public CreateMarkerTask(Context context) {
			this.context = context;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(activity.app.getText("please_wait")); // i18n
			dialog.show();
		}

		@Override
		protected Boolean[] doInBackground(Void... params) {
			Boolean existingMarker = null;
			Boolean isBlocked = false;
			// Only status 6 (invalid session) refreshes the session and tries again. Success or
			// any other failure ends the loop. With wsRetries at 0, no request is sent and an
			// error is reported.
			for (int i = 0; i < activity.wsRetries; i++) {
				// The request is rebuilt on every pass so a session renewed by updateSession is
				// used.
				CreateMarkerRequest request = new CreateMarkerRequest();
				request.setVersion(activity.wsVersion);
				request.setSession(new Session(activity.app.getSessionId(), activity.deviceUuid));
				request.setCountryCode(activity.app.getCountryCode());
				request.setLanguageCode(activity.app.getLanguageCode());
				request.setMarker(myMarker);
				CreateMarkerResponse response = activity.rest.createMarker(request);
				if (activity.rest.validate(response)) {
					// The server's copy replaces the local marker.
					myMarker = response.getMarker();
					myMarker.updateConfirmationCount();
					existingMarker = response.isExistingMarker();
					break;
				}
				else { // response not validated
					if (activity.rest.getStatusCode(response) == 6) { // session not valid
						activity.updateSession();
					}
					else {
						if (response != null && response.getReturnStatus() != null) Log.e(TAG, response.getReturnStatus().toString());
						if (activity.rest.getStatusCode(response) == 7) { // user blocked
							isBlocked = true;
						}
						break;
					}
				}
			}
			// result[0] is null on failure, true if the marker already existed, and false if it
			// was newly created. result[1] is true only for status 7.
			Boolean[] result = new Boolean[2];
			result[0] = existingMarker;
			result[1] = isBlocked;
			return result;
		}

		@Override
		protected void onPostExecute(Boolean[] result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			String text = "";
			Boolean existingMarker = null;
			Boolean isBlocked = false;
			if (result != null && result.length > 1) {
				existingMarker = result[0];
				isBlocked = result[1];
			}
			if (existingMarker == null) {
				isMarkerAdded = false;
				if (isBlocked) {
					text = "user_blocked";
				}
				else {
					text = "error_creating_marker";
				}
			}
			else if (existingMarker) {
				isMarkerAdded = false;
				text = "marker_exists";
			}
			else {
				// This must be set before dismiss, because onDismiss reports it to the activity.
				isMarkerAdded = true;
				text = "marker_added";
			}
			Toast.makeText(context, activity.app.getText(text), Toast.LENGTH_SHORT).show(); // i18n
			dismiss();
		}

		@Override
		protected void onCancelled() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

}
