/*
 * Tracks the best device location Android reports and, whenever a better fix arrives, asks a web
 * service for nearby markers and posts one system notification per newly seen marker.
 * onLocationChanged compares fixes with isBetterLocation, stores the winner in the static
 * bestLocation shared by every instance, and starts a GetMarkersTask unless warnings are OFF. The
 * task builds a radius request from the activity's app settings off the UI thread. Its result step
 * then reconciles warnedMarkers with the returned set, cancelling stale notifications and posting
 * new ones keyed by marker id.
 */
package com.zenmedex.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.zenmedex.library.dto.GetMarkersByRadiusRequest;
import com.zenmedex.library.dto.GetMarkersResponse;
import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.MyMarker;
import com.zenmedex.library.dto.P;
import com.zenmedex.library.dto.Session;
import com.zenmedex.library.dto.WarningType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BestLocationListener implements LocationListener {
    private final String TAG = this.getClass().getSimpleName();

    private BaseZenmeDexActivity activity;

    /**
     * Monitor for the compare-and-replace in onLocationChanged; the static getter and setter lock
     * on the class object instead.
     */
    private static final String LOCK = "LOCK";

    /**
     * Static, so every listener instance sees the same fix; it stays null until the first location
     * arrives.
     */
    private static Location bestLocation;
    /**
     * 3000 ms window: fixes further apart than this are judged by age alone, closer ones by
     * accuracy and provider.
     */
    private static final long TIME_THRESHOLD = TimeUnit.SECONDS.toMillis(3);

    private NotificationManager notificationManager;

    /**
     * Ids of markers that currently have a notification; the marker id doubles as the notification
     * id, so cancel(id) removes the right one.
     */
    private Map<Integer, MyMarker> warnedMarkers = new HashMap<Integer, MyMarker>();

    public BestLocationListener(BaseZenmeDexActivity activity) {
        this.activity = activity;
        this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public static synchronized Location getBestLocation() {
        return bestLocation;
    }


    public static synchronized void setBestLocation(Location bestLocation) {
        BestLocationListener.bestLocation = bestLocation;
    }


    @Override
    public void onLocationChanged(Location location) {
        Log.v(TAG, "Location changed: " + location);
        // The first fix is stored with no comparison and immediately triggers a marker query.
        if (bestLocation == null) {
            bestLocation = location;
            Log.v(TAG, "Location is first:");
            startGetMarkersTask();
        } else {
            synchronized (LOCK) {
                // Only a fix that wins the comparison replaces bestLocation and triggers a new
                // query; a losing fix changes nothing.
                boolean betterLocation = isBetterLocation(location, bestLocation);
                Log.v(TAG, "Location is better: " + betterLocation);
                if (betterLocation) {
                    bestLocation = location;
                    startGetMarkersTask();
                }
            }
        }
    }


    private void startGetMarkersTask() {
        // The query is built from bestLocation, the fix just stored by the caller.
        if (!WarningType.OFF.equals(activity.app.getWarningType())) {
            GetMarkersTask getMarkers = new GetMarkersTask(activity);
            getMarkers.execute(new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude()));
        }
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


    @Override
    public void onProviderEnabled(String provider) {
    }


    @Override
    public void onProviderDisabled(String provider) {
    }


    /**
     * Compara la ubicación recibida con la mejor encontrada y determina si ésta es mejor o no
     * 
     * @param newLocation la nueva ubicación
     * @param currentBestLocation la mejor ubicación actual
     * @return true si la ubicación nueva es mejor que la actual
     */
    public static boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        if (newLocation == null) {
            return false;
        }
        // Elapsed-realtime nanoseconds are converted to milliseconds, e.g. new fix at 10 s and
        // best at 5 s gives 5000, which is past the 3000 threshold.
        long timeDelta = TimeUnit.NANOSECONDS.toMillis(newLocation.getElapsedRealtimeNanos() - currentBestLocation.getElapsedRealtimeNanos());
        boolean isSignificantlyNewer = timeDelta > TIME_THRESHOLD;
        boolean isSignificantlyOlder = timeDelta < -TIME_THRESHOLD;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The float difference is truncated to int, so 10.4 m against 10.0 m gives 0 and counts as
        // neither more nor less accurate, while 12.5 against 10.0 gives 2.
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

        // Within the time window, a newer fix that is 150 m worse wins only from the same
        // provider, and one 250 m worse never wins; any more accurate fix wins even if older.
        return isMoreAccurate || (isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
    }


    /**
     * Comprueba si los dos proveedores de localización son el mismo
     * 
     * @param provider1 proveedor 1
     * @param provider2 proveedor 2
     * @return si es el mismo proveedor
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Null-tolerant equality: two null providers count as the same.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    /**
     * Inner class, so both steps use the outer activity, warnedMarkers and notificationManager.
     */
    public class GetMarkersTask extends AsyncTask<LatLng, Void, Map<Integer, MyMarker>> {

        /**
         * The context argument is ignored; the outer activity is used throughout.
         */
        public GetMarkersTask(Context context) {
        }

        @Override
        protected Map<Integer, MyMarker> doInBackground(LatLng... params) {

            GetMarkersResponse response;

            Map<Integer, MyMarker> serverMarkers = null;

            // Makes up to wsRetries attempts, and zero or fewer gives null. Only status 6
            // refreshes the session and retries; success or any other failure ends the loop.
            for (int i = 0; i < activity.wsRetries; i++) {

                GetMarkersByRadiusRequest request = new GetMarkersByRadiusRequest();
                request.setVersion(activity.wsVersion);
                request.setSession(new Session(activity.app.getSessionId(), activity.deviceUuid));
                request.setCountryCode(activity.app.getCountryCode());
                request.setLanguageCode(activity.app.getLanguageCode());
                // Only the first coordinate passed to execute is queried.
                request.setCoord(new P(params[0]));
                request.setRadius(activity.app.getProximity());

                // Any non-OFF warning type other than POLICE or TRAFFIC sends a null marker type.
                switch (activity.app.getWarningType()) {
                    case POLICE:
                        request.setType(MarkerType.SPEED_TRAP);
                        break;
                    case TRAFFIC:
                        request.setType(MarkerType.TRAFFIC_EVENT);
                        break;
                    default:
                        request.setType(null);
                        break;
                }

                request.setWithConfirmations(false);

                response = activity.rest.getMarkers(request);

                if (activity.rest.validate(response)) {

                    // Markers are keyed by id; if the response repeats an id, the later marker
                    // overwrites the earlier.
                    serverMarkers = new HashMap<Integer, MyMarker>();
                    for (MyMarker m : response.getMarkers()) {
                        serverMarkers.put(m.getId(), m);
                    }
                    break;

                } else if (activity.rest.getStatusCode(response) == 6) {
                    // After the session refresh, the next iteration rebuilds the request and reads
                    // the session id again.
                    activity.updateSession();
                } else {
                    break;
                }
            }

            return serverMarkers;
        }

        @Override
        protected void onPostExecute(Map<Integer, MyMarker> serverMarkers) {

            // Markers missing from the latest result have their notification cancelled and are
            // forgotten. A failed query gives null and leaves the warnings as they are.
            if (serverMarkers == null) {
                return;
            }
            // Locked so the removal pass and the insertion pass see one consistent map.
            synchronized (warnedMarkers) {

                // Removal goes through the iterator so the key set can shrink while being walked.
                Iterator<Integer> it = warnedMarkers.keySet().iterator();
                while (it.hasNext()) {
                    Integer id = it.next();
                    if (!serverMarkers.containsKey(id)) {
                        Log.d(TAG, "Notification cancelled: " + id);
                        notificationManager.cancel(id);
                        it.remove();
                    }
                }

                for (Integer id : serverMarkers.keySet()) {
                    MyMarker m = serverMarkers.get(id);
                    // A marker already notified is not notified again while it keeps appearing in
                    // results.
                    if (!warnedMarkers.containsKey(id)) {

                        warnedMarkers.put(id, m);

                        Uri soundUri = null;
                        try {
                            // Builds a raw-resource URI for the chosen alarm sound; on any
                            // exception soundUri stays null and setSound is skipped below.
                            soundUri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + activity.getSoundRawId(activity.app.getAlarmSound()));
                        } catch (Exception e) {
                            Log.e(TAG, "Error loading sound: " + activity.app.getAlarmSound());
                        }

                        // Fills the localized "in_less" text with the proximity radius used in the
                        // request.
                        String text = String.format(activity.app.getText("in_less"), activity.app.getProximity());

                        Notification.Builder noti = new Notification.Builder(activity)
                                .setSmallIcon(R.drawable.ic_stat_yougo)
                                .setOnlyAlertOnce(true)
                                .setContentTitle(activity.getMarkerType(m.getType()))
                                .setContentText(text)
                                .setAutoCancel(true);

                        if (soundUri != null) {
                            noti.setSound(soundUri);
                        }

                        if (Boolean.TRUE.equals(activity.app.getVibration())) {
                            // Android vibration pattern: wait 1 s, vibrate 1 s, then pause 1 s.
                            noti.setVibrate(new long[] { 1000, 1000, 1000 });
                        }

                        Intent resultIntent = new Intent(activity, MainActivity.class);
                        // SINGLE_TOP with the MAIN/LAUNCHER action and category lets a tap reuse a
                        // MainActivity already on top instead of stacking a new one.
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        resultIntent.setAction(Intent.ACTION_MAIN);
                        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                        // Request code 0 and no flags, so every warning notification shares the
                        // same PendingIntent.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(activity, 0, resultIntent, 0);
                        noti.setContentIntent(resultPendingIntent);
                        // Posting under the marker id lets the removal pass above cancel exactly
                        // this notification.
                        notificationManager.notify(id, noti.build());

                        Log.d(TAG, "Notification created: " + id);

                    } else {
                        Log.d(TAG, "Notification already exists: " + id);
                    }
                }

            }

        }

        /**
         * Cancellation needs no cleanup: warnedMarkers is only touched in onPostExecute, which
         * does not run for a cancelled task.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
