/*
 * Shows one map marker in a popup and lets the user switch between an info view and a vote history
 * view, share the marker's position, or send a confirm or not-seen vote. A vote runs in
 * ConfirmMarkerTask off the main thread. On success the task replaces the marker field and
 * refreshes the button counts, and it rebuilds the history if that view is open. The marker field
 * is shared by the views, the task and the dismissal, and onDismiss hands whichever marker is
 * current back to the activity.
 */
package com.zenmedex.library;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmedex.library.dto.ConfirmMarkerRequest;
import com.zenmedex.library.dto.ConfirmMarkerResponse;
import com.zenmedex.library.dto.Confirmation;
import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.MyMarker;
import com.zenmedex.library.dto.Session;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MapPopupDialog extends BasePopupDialog  implements View.OnClickListener {
	public interface FinishMapPopupDialogListener {
		public void onFinishMapPopupDialog(MyMarker updatedMarker);
	}	
	
	/**
	 * Set only by setInfoTexts and setHistoryTexts, so it always matches the view on screen; the
	 * history button toggles on it and the vote task uses it to decide whether to rebuild the
	 * history text.
	 */
	private boolean isHistoryShown = false;
	private View mapPopupMainLayout;
	private TextView markerTypeTextView;
	private TextView markerSubtypeTextView;
	private TextView markerCreatedTextView;
	private TextView infoTextView;
	private Button historyButton;
	private Button facebookButton;
	private Button confirmButton;
	private Button notSeenButton;
	private Button closeButton;
	
	
	/**
	 * Used by the system when it recreates the dialog. BasePopupDialog restores the marker.
	 */
	public MapPopupDialog() {
	}
	
	/**
	 * The counts are recomputed from the marker's confirmations here, before onCreateView puts
	 * them on the buttons; a null marker fails at this call.
	 */
	public MapPopupDialog(MyMarker myMarker) {
		this.myMarker = myMarker;
		this.myMarker.updateConfirmationCount();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,	Bundle savedInstanceState) {	        
        // The host must be a MainActivity or this cast fails; every label below is looked up
        // through its app.
        activity = (MainActivity) getActivity();
        View v = inflater.inflate(R.layout.map_popup, null); 	
        // The background depends on the marker type, and leaving the history view calls the same
        // method again to restore it.
        setBg(v, this.myMarker.getType());
        mapPopupMainLayout = v.findViewById(R.id.mapPopupMainLayout);
        markerTypeTextView = (TextView) v.findViewById(R.id.markerTypeTextView);
        markerSubtypeTextView = (TextView) v.findViewById(R.id.markerSubtypeTextView);
        markerCreatedTextView = (TextView) v.findViewById(R.id.markerCreatedTextView);
        infoTextView = (TextView) v.findViewById(R.id.infoTextView);
        historyButton = (Button) v.findViewById(R.id.historyButton);
        facebookButton = (Button) v.findViewById(R.id.facebookButton);
        confirmButton = (Button) v.findViewById(R.id.confirmButton);
        notSeenButton = (Button) v.findViewById(R.id.notSeenButton);
        closeButton = (Button) v.findViewById(R.id.closeButton);
        
        // Besides filling the texts, this labels the history button and resets isHistoryShown, so
        // the dialog always opens in the info view.
        setInfoTexts();
        facebookButton.setText(activity.app.getText("facebook"));
        confirmButton.setText(getButtonText(activity.app.getText("confirm"), this.myMarker.getConfirmed()));
        notSeenButton.setText(getButtonText(activity.app.getText("not_seen"), this.myMarker.getNotSeen()));
        
        this.historyButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.notSeenButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
	 	return v;
	}
	
	@Override
	public void onClick(View v) {
		// library resource ids are not constants, so no switch here
		int id = v.getId();
		if (id == R.id.historyButton) {
			if (isHistoryShown) {
			   	setBg(mapPopupMainLayout, this.myMarker.getType());
			   	setInfoTexts();    
			} else {
				// The history view uses one fixed background whatever the marker type.
				mapPopupMainLayout.setBackground(getResources().getDrawable(R.drawable.popup_history_bg));
				setHistoryTexts();
			}
		} else if (id == R.id.facebookButton) {
			// The share_url format receives latitude, longitude and a tag built from language and
			// country, such as "en_US"; Locale.US keeps the number formatting the same on every
			// device locale.
			String sharedBody = String.format(Locale.US, this.getString(R.string.share_url), 
				                              this.myMarker.getCoord().getLat(), this.myMarker.getCoord().getLng(),
				                              this.activity.app.getLanguageCode() + "_" + this.activity.app.getCountryCode());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, sharedBody);
			
			// Looks through the apps that accept a plain-text ACTION_SEND; if the Facebook app is
			// among them the intent is sent straight to it, otherwise the user gets a chooser.
			boolean isFbInstalled = false;
			PackageManager pm = v.getContext().getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0); 
			for (final ResolveInfo resolveInfo : activityList){
				if (resolveInfo.activityInfo.packageName.contains("com.facebook.katana")) {
					intent.setPackage(resolveInfo.activityInfo.packageName);
					startActivity(intent);
					isFbInstalled = true;
					break;
				}
			}
			if (!isFbInstalled) {
				startActivity(Intent.createChooser(intent, this.getString(R.string.share)));
			}
		} else if (id == R.id.confirmButton) {
			// The Boolean becomes params[0] in doInBackground: true sends a confirm, false a
			// not-seen vote.
			new ConfirmMarkerTask(this.activity).execute(true);
		} else if (id == R.id.notSeenButton) {
			new ConfirmMarkerTask(this.activity).execute(false);
		} else if (id == R.id.closeButton) {
			dismiss();
		}
	}

	/**
	 * A null label counts as empty. Labels of up to 10 characters put the count on a second line,
	 * so "Confirm" with 3 gives "Confirm\n(3)"; longer labels keep it on the same line after a
	 * space.
	 */
	private String getButtonText(String button, int quantity) {
		String modButton = button == null ? "" : button.trim();
		return modButton + (modButton.length() > 10 ? " " : "\n") + "(" + quantity + ")";
	}	
	
	private void setInfoTexts() {
		markerTypeTextView.setText(getMarkerType(this.myMarker.getType()));			
		String subtype = getMarkerSubtype(this.myMarker.getType(), this.myMarker.getSubtype());
		markerSubtypeTextView.setText(subtype);
		// Only traffic events with a known subtype have text, so the row is hidden for all other
		// markers.
		if (TextUtils.isEmpty(subtype)) {
			markerSubtypeTextView.setVisibility(View.GONE);
		} else {
			markerSubtypeTextView.setVisibility(View.VISIBLE);
		}
		markerCreatedTextView.setText(activity.app.getText("created") + " " + getCreatedAgo(this.myMarker.getCreated()));
		markerCreatedTextView.setVisibility(View.VISIBLE);
		infoTextView.setText(this.myMarker.getComment());
		historyButton.setText(activity.app.getText("history"));
		isHistoryShown = false;
	}
	
	private void setHistoryTexts() {			
		markerTypeTextView.setText(activity.app.getText("history"));
		markerSubtypeTextView.setText("");
		markerSubtypeTextView.setVisibility(View.GONE);
		markerCreatedTextView.setText("");
		markerCreatedTextView.setVisibility(View.GONE);
		StringBuilder historyText = new StringBuilder();
		// One line per confirmation in list order, then a final line for the marker's own creation
		// time.
		for (Confirmation confirmation : this.myMarker.getConfirmations()) {
			historyText.append(activity.app.getText(confirmation.isConfirmed() ? "confirmed" : "not_seen"))
			           .append(" ")
			           .append(getCreatedAgo(confirmation.getCreated()))
			           .append("\n");
		}
		historyText.append(activity.app.getText("created"))
                   .append(" ")
                   .append(getCreatedAgo(this.myMarker.getCreated()));
		infoTextView.setText(historyText.toString());
		historyButton.setText(activity.app.getText("info"));
		isHistoryShown = true;
	}
	
	/**
	 * Splits the elapsed time into whole days, hours left within the day and minutes left within
	 * the hour. For 26 h 5 min this gives 1, 2, 5, and the result is "1 day 2 hours ago": minutes
	 * are shown only when there are no days. For 2 h 0 min only "2 hours ago" is shown, and for
	 * under a minute the result is "0 minutes ago".
	 */
	private String getCreatedAgo(Date created) {
		long diffInMilliSeconds = System.currentTimeMillis() - created.getTime();
		long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMilliSeconds) - 
                             TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diffInMilliSeconds));
		long diffInHours = TimeUnit.MILLISECONDS.toHours(diffInMilliSeconds) -
                		   TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diffInMilliSeconds));
		long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMilliSeconds);
		StringBuilder dateAgo = new StringBuilder();
		if (diffInDays > 0) {
			dateAgo.append(diffInDays).append(" ").append(activity.app.getText(diffInDays > 1 ? "days" : "day")).append(" ");
		} 
		if (diffInHours > 0) {			
			dateAgo.append(diffInHours).append(" ").append(activity.app.getText(diffInHours > 1 ? "hours" : "hour")).append(" "); 
		} 
		if ((diffInDays == 0 && diffInMinutes > 0) || (diffInDays == 0 && diffInHours == 0)) {
			dateAgo.append(diffInMinutes).append(" ").append(activity.app.getText(diffInMinutes == 1 ? "minute" : "minutes")).append(" ");
		}
		dateAgo.append(activity.app.getText("ago"));
		return dateAgo.toString();
	}

	/**
	 * Subtype numbers are read only for traffic events, where 1, 2 and 3 map to text keys; every
	 * other combination gives an empty string.
	 */
	private String getMarkerSubtype(final MarkerType markerType, final int markerSubtype) {
		switch (markerType) {
			case SPEED_TRAP:
				return "";
			case TRAFFIC_EVENT:
				switch (markerSubtype) {
					case 1:
						return activity.app.getText("accident");
					case 2:
						return activity.app.getText("road_work");
					case 3:
						return activity.app.getText("traffic_jam");										
					default:
						return "";
				}				
			default:
				return "";
		}
	}	
	
	/**
	 * An inner class, so it reads the dialog's activity and marker and writes the marker field and
	 * buttons once the request finishes. The context is used only for the progress dialog and the
	 * failure toast.
	 */
	public class ConfirmMarkerTask extends AsyncTask<Boolean, Void, MyMarker> {
	    private ProgressDialog dialog;
	    private Context context;
	 
	    public ConfirmMarkerTask(Context context) {
	        this.context = context;
	        this.dialog = new ProgressDialog(context);
	    }
	 
	    @Override
	    protected void onPreExecute() {
	        this.dialog.setMessage(activity.app.getText("please_wait"));
	        this.dialog.show();
	    }
	 
	    @Override
	    protected MyMarker doInBackground(Boolean... params) {
	    	MyMarker newMyMarker = null;
	        // Makes up to wsRetries attempts. Only status 6 renews the session and tries again;
	        // any other failure stops at once. If the loop ends without a valid response,
	        // including when wsRetries is zero, the result is null.
	        for (int i = 0; i < activity.wsRetries; i++) {
	        	ConfirmMarkerRequest confirmRequest = new ConfirmMarkerRequest();
	        	confirmRequest.setVersion(activity.wsVersion);
	        	confirmRequest.setSession(new Session(activity.app.getSessionId(), activity.deviceUuid));
	        	confirmRequest.setCountryCode(activity.app.getCountryCode());
	        	confirmRequest.setLanguageCode(activity.app.getLanguageCode());
	        	confirmRequest.setMarkerId(myMarker.getId());
	        	confirmRequest.setConfirmed(params[0]);
	        	ConfirmMarkerResponse confirmResponse = activity.rest.confirmMarker(confirmRequest);
	    		if (activity.rest.validate(confirmResponse)) {
	    			// The returned marker replaces the local one and gets its counts recomputed,
	    			// as the constructor does, before its counts are shown.
	    			newMyMarker = confirmResponse.getMarker();
	    			newMyMarker.updateConfirmationCount();
	    			break;
	    		} else if (activity.rest.getStatusCode(confirmResponse) == 6) {
	    			activity.updateSession();
	    		} else { // something went wrong...
	    			break;
	    		}
	    	}
	    	return newMyMarker;
	    }
	 
	    @Override
	    protected void onPostExecute(final MyMarker newMarker) {
	 
	        // The progress dialog is closed before any result handling, whether the vote worked or
	        // not.
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
 
	        if (newMarker != null) {
	        	// Replacing the field means onDismiss reports the updated marker.
	        	myMarker = newMarker;
	        	confirmButton.setText(getButtonText(activity.app.getText("confirm"), myMarker.getConfirmed()));
	        	notSeenButton.setText(getButtonText(activity.app.getText("not_seen"), myMarker.getNotSeen()));
	        	if (isHistoryShown) {
	        		setHistoryTexts();
	        	}
	        } else {
	        	// A null result leaves the current marker and button counts as they were.
	        	Toast.makeText(this.context, activity.app.getText("cannot_confirm"), Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	    @Override
	    protected void onCancelled() {
	        // Without this, a cancelled task would leave the progress dialog on screen, since
	        // onPostExecute is not called after a cancel.
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
	    }	    
	    
	}
	 	
	@Override
	public void onCancel(DialogInterface dialog) {
	    // A cancel is always followed by a dismiss, and onDismiss reports to the activity once.
	    super.onCancel(dialog);
	}
	
	@Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sends the marker as it is at dismissal: the server's updated copy after a successful
        // vote, otherwise the one the dialog was opened with.
        activity.onFinishMapPopupDialog(this.myMarker);
    }
}
