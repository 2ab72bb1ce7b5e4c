/*
 * Lists the tracker's log entries in a RecyclerView, showing each entry's point number, address,
 * log type, manager and app status, and battery level. onResume loads an ad banner and starts the
 * Log_list_task service with a loading overlay shown. A Log_Callback_event carrying the shared tag
 * hides the overlay and then either installs a new adapter over the event's list or empties the
 * list and shows the empty layout, and a Remove_Callback_event also empties it. The views and the
 * tab listener are bound in onActivityCreated, which must run before onResume and the click
 * handlers use them.
 */
package com.velvevo.tracker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvevo.tracker.Background_task.Log_list_task;
import com.velvevo.tracker.Events.Log_Callback_event;
import com.velvevo.tracker.Events.Remove_Callback_event;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Repo.Repo_log_list;
import com.velvevo.tracker.Utils.AppState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * The host activity must implement TabSwitchListener because onActivityCreated casts to it.
 * LogAdapter is an inner class because it reads strings and colours through LogFragment.this.
 */
public class LogFragment extends Fragment implements View.OnClickListener {

    private String tag = "Log_fragment";
    /**
     * Same value as in LocationMapFragment, so a single log event fills both the list and the map.
     */
    private String eventTag = "Log_Map_fragment";
    private EventBus eventBus = EventBus.getDefault();

    /************
     * UI VIEWS *
     ************/

    private RecyclerView logsRecyclerView;
    /**
     * Null whenever no list is shown: set on a non-empty result and reset on an empty result or a
     * removal.
     */
    public LogAdapter logAdapter = null;
    /**
     * Loading overlay, shown by fetchLogs and hidden only when a Log_Callback_event with a
     * matching tag arrives.
     */
    private RelativeLayout loaderBg;
    private LinearLayout listEmptyLayout;
    private TextView refreshBtn;
    private TextView showMapBtn;
    private AdView adView;
    private TextView logStatusTv;
    private TextView logStatusInfoTv;

    /**************
     * TABS SWITCH *
     **************/

    private TabSwitchListener tabListener;

    /***********
     * METHODS *
     ***********/


    private void fetchLogs() {
        // The overlay is shown before the service starts and stays visible until a
        // Log_Callback_event with this tag is handled.
        loaderBg.setVisibility(View.VISIBLE);
        Intent getLogs = new Intent(getActivity(), Log_list_task.class);
        // The service is started with no extras, so each fetch sends the same request.
        getActivity().startService(getLogs);
    }

    private void loadAdBanner() {
        // A new request is built on every call, and resume, refresh and the map button each call
        // this.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /***************************
     * FRAGMENT LIFECYCLE HOOK *
     ***************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.log_fragment_layout, container, false);
    }

    /**
     * Matched by eventBus.unregister(this) in onStop(); keep the two calls paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binds every view the click and event handlers use, so those handlers depend on this
        // having run first.
        super.onActivityCreated(savedInstanceState);

        /*****************
         * TABS INTERFACE *
         *****************/

        tabListener = (TabSwitchListener) getActivity();

        /****************
         * UI VIEWS INIT *
         ****************/

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        logsRecyclerView = (RecyclerView) getView().findViewById(R.id.logs_recycler_view);
        logsRecyclerView.setLayoutManager(mLayoutManager);
        logsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        loaderBg = (RelativeLayout) getView().findViewById(R.id.loader_bg);
        listEmptyLayout = (LinearLayout) getView().findViewById(R.id.list_null_ly);
        refreshBtn = (TextView) getView().findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        showMapBtn = (TextView) getView().findViewById(R.id.show_map_btn);
        showMapBtn.setOnClickListener(this);
        logStatusTv = (TextView) getView().findViewById(R.id.log_status_tv);
        logStatusInfoTv = (TextView) getView().findViewById(R.id.log_status_info_tv);

        // Only log types 1 and 2 change the status texts; any other value leaves the layout's
        // default text.
        switch (AppState.userInfo.log_type) {
            case 1:
                logStatusTv.setText(getString(R.string.log_level_1));
                logStatusInfoTv.setText(getString(R.string.log_level_1_info));
                break;

            case 2:
                logStatusTv.setText(getString(R.string.log_level_2));
                logStatusInfoTv.setText(getString(R.string.log_level_2_info));
                break;

        }

        // Ad banner

        adView = (AdView) getView().findViewById(R.id.adView);

    }

    /*******************
     * DOWNSTREAM EVENT *
     *******************/

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.refresh_btn:
                // Refresh reloads the ad and fetches the logs again, which shows the loading
                // overlay.
                loadAdBanner();
                fetchLogs();
                break;

            case R.id.show_map_btn:
                // Index 0 is the map tab; LocationMapFragment's button selects index 1 to come
                // back here.
                tabListener.selectTab(0);
                loadAdBanner();
                break;


        }
    }

    /*****************
     * UPSTREAM EVENT *
     *****************/

    @Subscribe
    public void onMessageEvent(Log_Callback_event event) throws JSONException {
        // Events with another tag are ignored, and the overlay is hidden before the list is
        // checked, so it also goes away on an empty result.
        if (event.getExTag().equals(eventTag)) {
            loaderBg.setVisibility(View.GONE);
            if (event.getGlobalList().size() > 0) {
                listEmptyLayout.setVisibility(View.GONE);
                // A new adapter is built for every result and takes the event's list itself as its
                // data.
                logAdapter = new LogAdapter(event.getGlobalList());
                logsRecyclerView.setAdapter(logAdapter);
            } else {
                // The old adapter stays attached to the RecyclerView, so its list is cleared and
                // notified to remove the visible rows before the field is dropped.
                if (logAdapter != null) {
                    logAdapter.logs.clear();
                    logAdapter.notifyDataSetChanged();
                }
                logAdapter = null;
                listEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(Remove_Callback_event event) throws JSONException {
        // Does the same emptying as an empty log result, but leaves the loading overlay as it is.
        if (event.getExTag().equals(eventTag)) {
            if (logAdapter != null) {
                logAdapter.logs.clear();
                logAdapter.notifyDataSetChanged();
            }
            logAdapter = null;
            listEmptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /********************
     * RESUME LIFECYCLE *
     ********************/

    @Override
    public void onResume() {
        // Fetches on every resume, so the list is reloaded each time the fragment returns to the
        // foreground.
        super.onResume();
        loadAdBanner();
        fetchLogs();
    }


    /****************
     * LOG ADAPTER *
     ****************/

    public class LogAdapter extends RecyclerView.Adapter {

        /*************************
         * SINGLE LOG VIEW HOLDER *
         *************************/

        public class LogViewHolder extends RecyclerView.ViewHolder {

            /*****************
             * UI COMPONENTS *
             *****************/

            public TextView locationNameTv;
            public TextView pointNumberTv;
            public TextView managerStatusTv;
            public TextView batteryIconTv;
            public TextView batteryTv;
            public TextView appStatusTv;
            public TextView logTypeTv;

            public LogViewHolder(View itemView) {
                super(itemView);
                locationNameTv = (TextView) itemView.findViewById(R.id.location_name_tv);
                pointNumberTv = (TextView) itemView.findViewById(R.id.point_number_tv);
                managerStatusTv = (TextView) itemView.findViewById(R.id.manager_status_tv);
                batteryIconTv = (TextView) itemView.findViewById(R.id.battery_icon_tv);
                batteryTv = (TextView) itemView.findViewById(R.id.battery_tv);
                appStatusTv = (TextView) itemView.findViewById(R.id.app_status_tv);
                logTypeTv = (TextView) itemView.findViewById(R.id.log_type_tv);
            }

        }

        /***************
         * DATA FIELDS *
         ***************/
        public List<Repo_log_list> logs;

        /***************
         * CONSTRUCTOR *
         ***************/

        public LogAdapter(List<Repo_log_list> globalList) {
            // Keeps a reference to the list rather than a copy, so clearing logs empties the list
            // that came with the event.
            logs = globalList;
        }

        /**************************
         * RETURN ITEM COUNT *
         **************************/

        @Override
        public int getItemCount() {
            // The row count follows the list, so clearing logs and then calling
            // notifyDataSetChanged removes all rows.
            return logs.size();
        }


        /************************
         * CREATE SINGLE HOLDER *
         ************************/

        public LogViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent only for layout parameters; attachToRoot is false because
            // the RecyclerView attaches the row itself.
            View singleItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_log_list_row, parent, false);
            return new LogViewHolder(singleItemView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /*********************
         * BIND SINGLE VIEW *
         *********************/

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates LogViewHolder.
            bindRow((LogViewHolder) holder, position);
        }

        /**
         * Every field is set on each bind, including visibility and colours, because recycled
         * holders still carry values from earlier rows.
         */
        public void bindRow(LogViewHolder holder, final int position) {

            // location address

            String address = logs.get(position).location_name;

            holder.locationNameTv.setText(address);

            // log type

            if (logs.get(position).log_type == 1) {
                // Log type 1 shows the orange bolt icon; any other value falls to the blue hand
                // icon.
                holder.logTypeTv.setText(LogFragment.this.getString(R.string.bolt_icon));
                holder.logTypeTv.setTextColor(LogFragment.this.getResources().getColor(R.color.orange));
            } else {
                holder.logTypeTv.setText(LogFragment.this.getString(R.string.hand_icon));
                holder.logTypeTv.setTextColor(LogFragment.this.getResources().getColor(R.color.blue_1));
            }


            // manager status

            holder.managerStatusTv.setVisibility(View.VISIBLE);
            // A true manager_status shows the online text in green, and false shows the offline
            // text in red.
            if (logs.get(position).manager_status) holder.managerStatusTv.setText(LogFragment.this.getString(R.string.manager_online_text));
            else holder.managerStatusTv.setText(LogFragment.this.getString(R.string.manager_offline_text));
            if (logs.get(position).manager_status) holder.managerStatusTv.setTextColor(LogFragment.this.getResources().getColor(R.color.green));
            else holder.managerStatusTv.setTextColor(LogFragment.this.getResources().getColor(R.color.red));

            // point number

            holder.pointNumberTv.setText(String.valueOf(position + 1));

            //date

            String statusDate = logs.get(position).pdate;

            //app status & date

            if (logs.get(position).app_status == 0) {
                // An app_status of 0 shows the offline text in red; any other value shows the
                // online text in green. The entry's pdate string is appended after a space in both
                // cases.
                holder.appStatusTv.setText(LogFragment.this.getString(R.string.offline_text) + " " + statusDate);
                holder.appStatusTv.setTextColor(LogFragment.this.getResources().getColor(R.color.red));
            } else {
                holder.appStatusTv.setText(LogFragment.this.getString(R.string.online_text) + " " + statusDate);
                holder.appStatusTv.setTextColor(LogFragment.this.getResources().getColor(R.color.green));
            }

            /*****************
             * BATTERY LEVEL *
             *****************/

            int batteryLevel = logs.get(position).battery_status;
            // The ranges step down by 20: 80 and above, 60 to 79, 40 to 59, 20 to 39, and below
            // 20. For example, 65 shows the battery_3 icon and colour. Every int lands in exactly
            // one range, so negative values use the lowest icon and values over 100 the highest.
            holder.batteryTv.setText(batteryLevel + " %");
            String batteryIcon = "";
            if (batteryLevel >= 80) {
                batteryIcon = LogFragment.this.getString(R.string.battery_4_icon);
                holder.batteryIconTv.setTextColor(LogFragment.this.getResources().getColor(R.color.battery_4));
            } else if (batteryLevel < 80 && batteryLevel >= 60) {
                batteryIcon = LogFragment.this.getString(R.string.battery_3_icon);
                holder.batteryIconTv.setTextColor(LogFragment.this.getResources().getColor(R.color.battery_3));
            } else if (batteryLevel < 60 && batteryLevel >= 40) {
                batteryIcon = LogFragment.this.getString(R.string.battery_2_icon);
                holder.batteryIconTv.setTextColor(LogFragment.this.getResources().getColor(R.color.battery_2));
            } else if (batteryLevel < 40 && batteryLevel >= 20) {
                batteryIcon = LogFragment.this.getString(R.string.battery_1_icon);
                holder.batteryIconTv.setTextColor(LogFragment.this.getResources().getColor(R.color.battery_1));
            } else if (batteryLevel < 20) {
                batteryIcon = LogFragment.this.getString(R.string.battery_0_icon);
                holder.batteryIconTv.setTextColor(LogFragment.this.getResources().getColor(R.color.battery_0));
            }
            // Runs after one branch has always replaced the empty default, so the icon is never
            // left blank.
            holder.batteryIconTv.setText(batteryIcon);


        }


    }


}
