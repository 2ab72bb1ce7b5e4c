/*
 * Shows the tracked device's logged positions on a Google map as numbered markers, and shows the
 * tracker's name and phone labels. onActivityCreated converts marker sizes to pixels, binds the
 * views and asks for the map asynchronously, and onMapReady then stores the map and enables
 * drawing. Event-bus messages drive the map: a Log_Callback_event carrying the shared tag draws
 * its list as markers, or clears the map if the list is empty, and a Remove_Callback_event clears
 * the map. onResume refreshes the labels from AppState.userInfo and offers the location settings
 * screen when neither the GPS nor the network provider is on.
 */
package com.velvevo.tracker.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevo.tracker.Events.Log_Callback_event;
import com.velvevo.tracker.Events.Remove_Callback_event;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Repo.Repo_log_list;
import com.velvevo.tracker.Utils.AppState;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLDecoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * The host activity must implement TabSwitchListener because onActivityCreated casts to it. Events
 * are received only between onStart and onStop, while the fragment is registered on the default
 * bus.
 */
public class LocationMapFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    private String tag = "Map_fragment";
    /**
     * LogFragment uses the same value, so one posted event updates both the list and the map, and
     * events carrying any other tag are ignored.
     */
    private String eventTag = "Log_Map_fragment";
    private EventBus eventBus = EventBus.getDefault();
    private LocationManager locationManager;
    private TextView nameSurnameTv;
    private TextView phoneNameTv;
    private TextView phoneIconTv;
    private TextView showLocationNameBtn;

    /******
     * MAP *
     ******/

    private GoogleMap map;
    public MapFragment mapFragment;
    /**
     * Camera target, first set from the device's first location fix and then replaced by the last
     * logged point whenever log markers are drawn.
     */
    private LatLng lastLatLng;
    /**
     * Static, so shared by every instance; set only in onActivityCreated, so addNumberedMarker relies on
     * onActivityCreated having run.
     */
    private static int markerSize;
    private static int markerRadius;
    private static int markerTextSize;
    private static int markerSmallTextSize;
    private static int strokeWidth;

    /**********
     * SWITCH *
     **********/


    private TabSwitchListener listener;

     /**********
     * OTHERS *
     **********/

    private boolean dialogShown = false;
    /**
     * Set only in onMapReady; log markers and clears arriving earlier are skipped.
     */
    private boolean mapReady = false;
    /**
     * Makes the camera jump to the device's own location only on the first fix, so later fixes do
     * not pull the view away from the log markers.
     */
    private boolean locationFixed = false;


    /***********
     * METHODS *
     ***********/


    private boolean isLocationEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is checked in its own try block, so an exception from one counts as
        // disabled without skipping the other check.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // Gives true if either provider is on, so the settings dialog in onResume appears only
        // when both are off.
        return gps_enabled || network_enabled;

    }

    /**
     * Rounds down by casting, so at a density of 2.0 a value of 36 dp becomes 72 px and 1 dp
     * becomes 2 px.
     */
    private static int dpToPx(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Both buttons reset dialogShown, which lets onResume raise the prompt again if location is
     * still off when the user comes back.
     */
    private void showLocationDisabledDialog() {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.global_alert_text));
        alertDialogBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        alertDialogBuilder.setMessage(getString(R.string.app_location_open_text));
        alertDialogBuilder.setPositiveButton(getString(R.string.settings_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cleared before leaving so a later onResume() can show the dialog again.
                dialogShown = false;
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShown = false;
            }
        });

        alertDialogBuilder.create().show();

    }

    /**
     * Draws a red disc with a white number and a white ring into a square bitmap and adds it as a
     * marker; the 0.5/0.5 anchor puts the centre of the icon on the position. Numbers with three
     * or more digits switch to the smaller text size, so 7 and 42 use markerTextSize but 120 uses
     * markerSmallTextSize.
     */
    private void addNumberedMarker(int number, LatLng position) {
        int textSize = markerTextSize;
        if (String.valueOf(number).length() > 2)
            textSize = markerSmallTextSize;
        Bitmap bmpNumberedIcon = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpNumberedIcon);
        // paint defines the text color, stroke width and size
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // modify canvas
        int xPos = (canvas.getWidth() / 2);
        // Paint ascent is negative and descent positive, so subtracting their average moves the
        // baseline below the centre by half the glyph height, which centres the digits vertically.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The centre and radius are both markerRadius, so with 18 dp inside a 36 dp bitmap the
        // disc fills the icon edge to edge.
        canvas.drawCircle(markerRadius, markerRadius, markerRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(String.valueOf(number), xPos, yPos, paint);
        // The same circle is drawn again in STROKE style, still white, to outline the disc.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(markerRadius, markerRadius, markerRadius, paint);
        // Add locationMarker
        map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(bmpNumberedIcon)).anchor(0.5f, 0.5f));
    }

    /**
     * Numbers the markers 1..n in list order, then centres the camera at zoom 10 on the last
     * entry. Nothing happens if the list is empty or the map is not ready yet.
     */
    private void showLogMarkers(List<Repo_log_list> locations) {
        if (mapReady && locations.size() > 0) {

            for (int i = 0; i < locations.size(); i++) {

                // Starts at 1 so it matches the row numbers LogFragment shows (position + 1) for
                // the same list.
                int point = i + 1;
                double lat = locations.get(i).latitude;
                double lng = locations.get(i).longitude;

                addNumberedMarker(point, new LatLng(lat, lng));

            }

            // show map with locations focused

            lastLatLng = new LatLng(locations.get(locations.size() - 1).latitude, locations.get(locations.size() - 1).longitude);
            // This overrides the camera position set from the device's own location fix in
            // onMapReady.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 10f));

        }
    }

    /*******************
     * FRAGMENT LIFECYCLE *
     *******************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment_layout, container, false);
    }

    /********************
     * GOOGLE MAP READY *
     ********************/

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // show google map

        mapReady = true;

        // Stored here because every later map call goes through this field.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        // Turns on the blue my-location layer, which the change listener below depends on; the
        // built-in button to recentre on it is disabled above.
        map.setMyLocationEnabled(true);

        // location listener

        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Only the first fix moves the camera; later fixes just update the location dot.
                if (!locationFixed) {
                    lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 10f));
                    locationFixed = true;
                }
            }
        });

    }

    /*************************
     * FRAGMENT LIFECYCLE HOOK *
     *************************/

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are received only while the fragment is
        // started.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The marker sizes are computed here, before the map is requested, so they are set by the
        // time any marker is drawn.
        super.onActivityCreated(savedInstanceState);

        // convert marker sizes from dp to px

        markerSize = dpToPx(getActivity(), 36);
        markerRadius = dpToPx(getActivity(), 18);
        markerTextSize = dpToPx(getActivity(), 18);
        markerSmallTextSize = dpToPx(getActivity(), 15);
        strokeWidth = dpToPx(getActivity(), 1);

        // init location manager

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        /**********
         * SWITCH *
         **********/

        listener = (TabSwitchListener) getActivity();

        /*********
         * VIEWS *
         *********/

        nameSurnameTv = (TextView) getView().findViewById(R.id.name_surname_tv);
        phoneNameTv = (TextView) getView().findViewById(R.id.phone_name_tv);
        phoneIconTv = (TextView) getView().findViewById(R.id.phone_icon_tv);
        showLocationNameBtn = (TextView) getView().findViewById(R.id.show_location_name_btn);
        // Clicks are routed to onClick, which switches tabs by view id.
        showLocationNameBtn.setOnClickListener(this);

        /*******
         * MAP *
         *******/

        mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later; until then mapReady stays false and incoming log events are
        // not drawn.
        mapFragment.getMapAsync(this);

    }

    /******************
    * DOWNSTREAM EVENT *
    ******************/

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.show_location_name_btn:
                // Index 1 is the tab this button opens; LogFragment's map button selects index 0.
                listener.selectTab(1);
                break;

        }
    }

    /*****************
     * UPSTREAM EVENT *
     *****************/

    @Subscribe
    public void onMessageEvent(Log_Callback_event event) throws JSONException {
        // A non-empty list is drawn as markers; an empty list clears the map, but only once the
        // map exists.
        if (event.getExTag().equals(eventTag)) {
            if (event.getGlobalList().size() > 0) {
                showLogMarkers(event.getGlobalList());
            } else if (mapReady) map.clear();
        }
    }

    @Subscribe
    public void onMessageEvent(Remove_Callback_event event) throws JSONException {
        // Both the tag match and mapReady are needed, because map is null until onMapReady runs.
        if (event.getExTag().equals(eventTag) && mapReady) {
            map.clear();
        }
    }

    /********************
     * RESUME LIFECYCLE *
     ********************/

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so the labels pick up any changes in
        // AppState.userInfo.
        super.onResume();

        // user name surname

        if (AppState.userInfo.tracker_name_surname != null) {
            // The name is stored URL-encoded, so an encoded value such as "A%20B" or "A+B" is
            // shown as "A B".
            nameSurnameTv.setText(URLDecoder.decode(AppState.userInfo.tracker_name_surname));
            // The phone icon is green when a tracker name is set and red when it is missing.
            phoneIconTv.setTextColor(getResources().getColor(R.color.green));
        } else {
            phoneIconTv.setTextColor(getResources().getColor(R.color.red));
            nameSurnameTv.setText(getString(R.string.no_tracker_text));
        }

        // phone name

        if (AppState.userInfo.tracker_phone_name != null)
            phoneNameTv.setText(AppState.userInfo.tracker_phone_name);
        else
            phoneNameTv.setText(getString(R.string.your_tracker_text) + AppState.userInfo.tracker_code);

        // location test

        if (!isLocationEnabled() && !dialogShown) {
            // dialogShown stops later onResume() calls from opening a second dialog; either dialog button
            // clears it.
            showLocationDisabledDialog();
            dialogShown = true;
        }

    }
}
