/*
 * Registers for location updates from the GPS and network providers at an interval chosen by the
 * static logType. On each fix it names the place, stores it as the last known location, and builds
 * a log JSON. Online it sends the queued rows first and then the new log; offline it adds the log
 * to the local queue. Server answers return as AsyncCallback_event filtered by tag, and a new log
 * level restarts tracking with a new interval. Battery and connectivity receivers keep
 * batteryLevel current and flush the queue when a network appears.
 */
package com.velvevo.tracker.Engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.Events.AsyncCallback_event;
import com.velvevo.tracker.Events.Engine_Status_event;
import com.velvevo.tracker.Events.TrackerNearby_Callback_event;
import com.velvevo.tracker.Events.Tracker_logAdd_event;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Repo.Repo_Database;
import com.velvevo.tracker.Repo.Repo_LastLocation;
import com.velvevo.tracker.Repo.Repo_log_list;
import com.velvevo.tracker.Tracker.PlacesTask;
import com.velvevo.tracker.Tracker.TrackerFragment;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.Utils.DateTimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * The follower's location service: logs each location to UserLogs/addUserLog (queued while
 * offline), keeps the last place and battery level, answers the nearby-places request.
 */
public class Engine extends Service implements LocationListener {

    private static final String LOG_TYPE_KEY = "com.velvevo.sharedpreferences.app_log_type";

    public static int logType = 1;      // the user's log level; Tracker_nearby_ac updates it too
    public static int batteryLevel = 0; // percent

    /**
     * Used both as the RequestTask tag and as the filter for incoming events, so answers meant for
     * other screens are ignored.
     */
    private String tag = "Engine";
    private LocationManager locationManager;
    private boolean tracking = false;
    private int activeLogType;          // the logType the update interval was chosen for

    /**
     * Fed by the sticky ACTION_BATTERY_CHANGED broadcast, so batteryLevel follows every charge
     * change while the service lives.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            readBattery(intent);
        }
    };

    /**
     * Any connectivity change that leaves an active network flushes the offline queue.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (isNetworkAvailable()) sendQueued();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Restores the last level the server sent, defaulting to 1 on a first run.
        logType = getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE).getInt(LOG_TYPE_KEY, 1);
        // For a sticky broadcast, registerReceiver returns the current battery intent, so
        // batteryLevel is set before the first fix.
        readBattery(registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The tracking flag keeps repeated start commands from registering the listener twice.
        if (!tracking) startTracking();
        // Status 1 means running. location_status is false when both providers are off, and
        // receivers use it to ask for location.
        broadcastStatus((byte) 1, isLocationEnabled());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopTracking();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(this);
        // true: a stopped engine needs no location dialog (a missing extra would open it)
        broadcastStatus((byte) 2, true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    private void startTracking() {
        // a higher log level logs more often
        long interval = (logType >= 2 ? 5 : 15) * 60 * 1000L;
        // Recorded so onLocationChanged can detect a logType changed from outside and re-register.
        activeLogType = logType;
        tracking = true;
        // Only providers the device has are requested. A SecurityException for one provider still
        // lets the other be requested.
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                try {
                    // A minimum distance of 0 means time alone triggers updates. The main looper
                    // makes onLocationChanged run on the UI thread.
                    locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopTracking() {
        tracking = false;
        try {
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void broadcastStatus(byte status, boolean locationStatus) {
        Intent intent = new Intent("Engine");
        intent.putExtra("IntentResponse", status);
        intent.putExtra("location_status", locationStatus);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void readBattery(Intent intent) {
        if (intent == null) return;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 with scale 50 gives 45 * 100 / 50 = 90. Missing or invalid extras
        // leave the previous value.
        if (level >= 0 && scale > 0) batteryLevel = level * 100 / scale;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Requesting again with the same listener replaces the earlier request, so only the
        // interval changes.
        if (tracking && logType != activeLogType) startTracking();

        double lat = location.getLatitude();
        double lng = location.getLongitude();
        String name = placeName(lat, lng);
        LocationDatabaseHelper db = LocationDatabaseHelper.getInstance(this);
        // Keeps the latest place for the nearby-places search.
        db.updateLastKnowInfo(name, String.valueOf(lat), String.valueOf(lng));

        boolean managerStatus = isLocationEnabled();
        byte appStatus = (byte) (isNetworkAvailable() ? 1 : 0); // 0: taken offline
        String pDate = DateTimeUtils.getCurrentDate() + " " + DateTimeUtils.getCurrentTime();
        JSONObject json = new JSONObject();
        try {
            // log_type is always 1 for fixes taken here. A JSONException leaves the fields put
            // before it.
            json.put("latitude", lat).put("longitude", lng).put("location_name", name)
                    .put("battery_status", batteryLevel).put("app_status", appStatus).put("log_type", 1)
                    .put("manager_status", managerStatus).put("p_date", pDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Queued rows are sent before the new log, so the server receives logs in the order they
        // were taken.
        if (appStatus == 1) {
            sendQueued();
            sendLog(json.toString());
        } else {
            // Offline logs keep app_status 0 inside their JSON, so they arrive marked offline even
            // when sent later.
            db.insertLocation(json.toString());
        }

        // logList is non-null only while the tracker list holds data. The newest fix goes to index
        // 0 and the event asks that screen to refresh.
        if (TrackerFragment.logList != null) {
            TrackerFragment.logList.add(0, new Repo_log_list(lat, lng, name, batteryLevel,
                    appStatus, (byte) 1, managerStatus, pDate));
            EventBus.getDefault().post(new Tracker_logAdd_event("Tracker_fragment"));
        }
    }

    private String placeName(double lat, double lng) {
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // getMaxAddressLineIndex is -1 when the address has no lines, and then the feature
                // name is used.
                String line = address.getMaxAddressLineIndex() >= 0
                        ? address.getAddressLine(0) : address.getFeatureName();
                if (line != null && line.length() > 0) return line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when nothing usable comes back, for example "41.5, 29.5".
        return lat + ", " + lng;
    }

    private void sendQueued() {
        LocationDatabaseHelper db = LocationDatabaseHelper.getInstance(this);
        List<Repo_Database> queued = db.getLocations();
        if (queued.isEmpty()) return;
        // Each row's stored JSON is sent unchanged, in getLocations order. The table is cleared
        // once every row has been handed to RequestTask.
        for (Repo_Database row : queued) sendLog(row.param);
        db.clearLocations();
    }

    private void sendLog(String logJson) {
        // Gives a value from 10000000 to 19999999.
        int rnd_number = (int) (Math.random() * 10000000) + 10000000;
        try {
            // The log JSON travels URL-encoded inside the param field of an outer JSON envelope.
            JSONObject json = new JSONObject().put("user_key", AppState.token)
                    .put("param", URLEncoder.encode(logJson)).put("ptype", 1)
                    .put("rnd_number", rnd_number);
            // The tag makes the answer come back as an AsyncCallback_event whose ExTag is
            // "Engine".
            new RequestTask(tag).execute(json.toString(), "UserLogs/addUserLog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as available, without checking that it is connected.
        return cm.getActiveNetworkInfo() != null;
    }

    private boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Subscribe
    public void onMessageEvent(AsyncCallback_event event) {
        // {"status":200,"code":<log level>}: a new level is stored and changes the interval
        if (!tag.equals(event.getExTag())) return;
        String data = event.getData();
        if (data == null || data.length() == 0) return;
        try {
            JSONObject json = new JSONObject(data);
            // Ignores answers without status 200 or without a code, such as answers to plain log
            // uploads.
            if (json.optInt("status") != 200 || !json.has("code")) return;
            int code = json.getInt("code");
            // Only a changed level is written and re-applied, so repeated answers with the same
            // code cost nothing.
            if (code != logType) {
                getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE).edit()
                        .putInt(LOG_TYPE_KEY, code).commit();
                logType = code;
                if (tracking) startTracking();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onMessageEvent(Engine_Status_event event) {
        // Stops location updates but leaves the service and its receivers registered.
        if (tag.equals(event.getExTag())) stopTracking();
    }

    @Subscribe
    public void onMessageEvent(TrackerNearby_Callback_event event) {
        if (!tag.equals(event.getExTag())) return;
        // Reads the first row of the last-location table that onLocationChanged keeps current.
        Repo_LastLocation last = LocationDatabaseHelper.getInstance(this).getLastLocations().get(0);
        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
                + last.lat + "," + last.lng + "&radius=500&key=" + getString(R.string.google_places_key);
        // Searches a 500 m radius around the last known place.
        new PlacesTask().execute(url);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A provider change re-broadcasts status 1 with the new combined location state, so
        // listeners can ask for location again.
        broadcastStatus((byte) 1, isLocationEnabled());
    }

    @Override
    public void onProviderEnabled(String provider) {
        broadcastStatus((byte) 1, isLocationEnabled());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
}
