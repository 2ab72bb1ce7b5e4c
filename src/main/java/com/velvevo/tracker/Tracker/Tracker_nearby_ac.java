/*
 * Lists places near the user and lets one of them be logged as the user's current place. onResume
 * asks for nearby places with an event tagged "Engine"; the list comes back as a
 * PlacesListCallback_event tagged with this activity's tag and fills PlacesAdapter. Tapping a
 * row's share button opens a confirm dialog, and confirming adds a local entry to
 * TrackerFragment.logList and sends the log through RequestTask. A non-empty reply stores the
 * returned code as the log type and closes the screen.
 */
package com.velvevo.tracker.Tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.Engine.Engine;
import com.velvevo.tracker.Events.AsyncCallback_event;
import com.velvevo.tracker.Events.PlacesListCallback_event;
import com.velvevo.tracker.Events.TrackerNearby_Callback_event;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Repo.Repo_log_list;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.Utils.CustomDialogBuilder;
import com.velvevo.tracker.Utils.DateTimeUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracker_nearby_ac extends AppCompatActivity {
    public EventBus eventBus = EventBus.getDefault();

    private String tag = "Tracker_nearby_ac";
    /**
     * Tag placed on the TrackerNearby_Callback_event posted from onResume.
     */
    private String engineTag = "Engine";
    private Toolbar toolbar;
    private SharedPreferences.Editor prefsEditor;
    private RelativeLayout loaderBg;
    private RecyclerView recyclerView;
    private LinearLayout listNullLayout;

    /**
     * Places from the last PlacesListCallback_event; each map holds place_name, vicinity, lat, lng
     * and reference as built by PlacesParser. Null until the first list arrives.
     */
    private List<HashMap<String, String>> places;

    public PlacesAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_nearby_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.menu_share_location_text));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Used only by the AsyncCallback_event handler, to persist the log type.
        prefsEditor = getApplicationContext().getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE).edit();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.places_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loaderBg = (RelativeLayout) findViewById(R.id.loader_bg);

        listNullLayout = (LinearLayout) findViewById(R.id.list_null_ly);
    }

    @Subscribe
    public void onMessageEvent(AsyncCallback_event asyncCallback_event) throws JSONException {
        // Only replies tagged with this activity's tag count, the same tag given to RequestTask in
        // requestApi. An empty reply is ignored and the screen stays open.
        if (asyncCallback_event.getExTag().equals(tag)){
            String callbackData = asyncCallback_event.getData();
            if (!callbackData.equals("")){
                JSONObject json = new JSONObject(callbackData);
                int code = json.getInt("code");

                // Preferences and Engine.logType are updated only when the code differs, e.g. a
                // reply code of 2 with Engine.logType at 1 updates both; equal values skip the
                // write. commit() saves synchronously.
                if (code != Engine.logType){
                    prefsEditor.putInt("com.velvevo.sharedpreferences.app_log_type", code);
                    prefsEditor.commit();

                    Engine.logType = code;
                }

                // Runs for every non-empty reply, whether or not the code changed, closing this
                // screen.
                onBackPressed();
            }
        }
    }

    @Subscribe
    public void onMessageEvent(PlacesListCallback_event placesListCallback_event) throws JSONException {
        if (placesListCallback_event.getExTag().equals(tag)){
            // The event's list object is kept as is and read by the adapter on every bind.
            places = placesListCallback_event.getData();
            loaderBg.setVisibility(View.GONE);

            // On an empty list no adapter is set; listNullLayout shows, and rows shown before
            // are dropped.
            if (places.size() > 0){
                listNullLayout.setVisibility(View.GONE);

                // A new adapter is set for each non-empty list rather than notifying the old one.
                adapter = new PlacesAdapter();
                recyclerView.setAdapter(adapter);
            } else {
                listNullLayout.setVisibility(View.VISIBLE);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
    public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {
        @Override
        public int getItemCount() {
            // Reads the activity's places field, so the count follows whichever list was last
            // assigned there.
            return places.size();
        }

        // Place view holder
        public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView numberText, nameText, vicinityText;
            public TextView shareButton;

            public PlaceViewHolder(View view) {
                super(view);

                numberText = (TextView) view.findViewById(R.id.location_number_tv);
                nameText = (TextView) view.findViewById(R.id.location_name1_tv);
                vicinityText = (TextView) view.findViewById(R.id.location_name2_tv);
                shareButton = (TextView) view.findViewById(R.id.share_btn);

                shareButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Position at click time, used as the index into places for the dialog and, on
                // confirm, for logPlace.
                final int index = getAdapterPosition();
                switch (v.getId()) {
                    case R.id.share_btn:
                        showPlaceDialog(index);
                        break;
                }
            }
        }

        @Override
        public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public PlaceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.single_place_tracker_list_row, parent, false);

            return new PlaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PlaceViewHolder holder, int position) {
            bindPlace(holder, position);
        }

        public void bindPlace(PlaceViewHolder holder, int position) {
            HashMap<String, String> place = places.get(position);
            double latitude   = Double.parseDouble(place.get("lat"));
            double longitude = Double.parseDouble(place.get("lng"));

            String nameStr = place.get("place_name");
            String vicinityStr = place.get("vicinity");

            // Numbering starts at one, so position 0 shows "1".
            String numberTextStr = String.valueOf(position + 1);

            holder.numberText.setText(numberTextStr);
            holder.nameText.setText(nameStr);
            holder.vicinityText.setText(vicinityStr);
        }
    }
    /**
     * Shared lookup for the dialog and logPlace; index must lie within places.
     */
    public HashMap<String, String> getPlace(int index){
        return places.get(index);
    }
    private void showPlaceDialog(final int position){
        final String titleStr = getString(R.string.myDialog_box_title_text);
        // The dialog body is just the place name, which PlacesParser sets to "-NA-" when the
        // response had none.
        String messageStr = getPlace(position).get("place_name");

        final CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(this)
                .setTitleText(titleStr)
                .setBodyText(messageStr)
                .setBodyTextColor(getResources().getColor(R.color.grey_1))
                .showRows((byte) 1               ,
                        getString(R.string.myDialog_box_ok_text)    ,
                        getString(R.string.myDialog_box_cancel_text)
                )
                .setAllTextColor(getResources().getColor(R.color.black));

        final AlertDialog alertDialog = customDialogBuilder.create();

        customDialogBuilder.setDialog(alertDialog);
        customDialogBuilder.setListener(new CustomDialogBuilder.RowListener() {
            @Override
            public void onSelect(byte rowId) {
                switch (rowId){
                    // Only row id 1 triggers the log; any other row does nothing here.
                    case 1:
                        // Calling Log Api
                        logPlace(position);
                        break;
                }
            }
        });

        alertDialog.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void requestApi(byte requestType, String paramData, String endPoint) throws JSONException {
        // Random request number in 10000000..19999999: Math.random() is in [0,1), so e.g. 0.5
        // gives 5000000 plus 10000000 = 15000000.
        int rnd_number   = (int) (Math.random() * 10000000) + 10000000;
        JSONObject json = new JSONObject();
        json.put("user_key"  , AppState.token        );
        // The parameter JSON is URL-encoded first and then nested as a string value in the outer
        // JSON.
        json.put("param"     , URLEncoder.encode(paramData));
        json.put("ptype"     , requestType           );
        json.put("rnd_number", rnd_number            );
        try {
            // Tagged with this activity's tag, the tag the AsyncCallback_event handler checks;
            // endPoint goes as the second execute argument.
            new RequestTask(tag).execute(json.toString(), endPoint);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private void logPlace(int position){

        // Coordinates are parsed from the place's lat and lng strings; the local list entry below
        // leaves them at 0.0 and only the request carries them.
        double latitude = Double.parseDouble(getPlace(position).get("lat"));
        double longitude = Double.parseDouble(getPlace(position).get("lng"));
        String placeName = getPlace(position).get("place_name");
        String pDate = getDateTime();
        // The request's name joins name and vicinity, e.g. "Cafe" and "Main St" give "Cafe / Main
        // St"; the local entry keeps only the name.
        String placeLocation = placeName + " / " + getPlace(position).get("vicinity");

        Repo_log_list repoLogList = new Repo_log_list(
            //  latitude:
            0.0,
            //  longitude:
            0.0,
            //  location_name:
            placeName,
            //  battery_status:
            0,
            //  app_status:
            (byte) 0,
            //  log_type:
            (byte) 2,
            false,
            //  date
            pDate
        );
        // Inserted at the top of the shared fragment list so it becomes the first row, shown when
        // TrackerFragment redraws in onResume. Requires that fragment to have created logList
        // already.
        TrackerFragment.logList.add(0,repoLogList);

        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("location_name", placeLocation);
            // Unlike the local entry, the request carries the engine's battery level, app_status 1
            // and whether any location provider is on.
            json.put("battery_status", Engine.batteryLevel);
            json.put("app_status", 1);
            json.put("log_type", 2);
            json.put("manager_status", isLocationEnabled());
            // Takes a fresh getDateTime() reading instead of reusing pDate.
            json.put("p_date", getDateTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Request type 1 on the addUserLog endpoint; failures are only printed, and the local
            // entry added above stays in the list either way.
            requestApi((byte) 1, json.toString(), "UserLogs/addUserLog");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever the system reports an active network, without checking that it is
        // connected.
        return connectivityManager.getActiveNetworkInfo() != null;
    }
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE
        );
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider check is wrapped on its own, so an exception counts as that provider off
        // without skipping the other check.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            //do nothing...
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            //do nothing...
        }

        return gps_enabled || network_enabled;
    }
    private String getDateTime(){
        String dateStr = DateTimeUtils.getCurrentDate();
        String timeStr = DateTimeUtils.getCurrentTime();
        // Date and time joined by a single space, in whatever formats DateTimeUtils returns.
        return dateStr + " " + timeStr;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each return to the screen, so the place list is requested again every time; with
        // no network only a toast is shown and the loader is not turned on.
        if (isNetworkAvailable()){
            loaderBg.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new TrackerNearby_Callback_event(engineTag));
        } else {
            Toast.makeText(this, getString(R.string.app_network_open_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here, before onResume posts its request, lets the reply be received.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        eventBus.unregister(this);
    }
}
