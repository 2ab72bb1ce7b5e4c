/*
 * Shows the tracking log as a numbered list, along with the engine's running state.
 * onActivityCreated binds the views, builds an empty logList and its adapter, then starts the
 * Log_list_task service; results come back as EventBus events, which are received only between
 * onStart and onStop. logList is static, so Tracker_nearby_ac can insert entries directly, and
 * onResume redraws the list to show them.
 */
package com.velvevo.tracker.Tracker;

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
import com.velvevo.tracker.Events.Engine_Status_event;
import com.velvevo.tracker.Events.Log_Callback_event;
import com.velvevo.tracker.Events.Tracker_logAdd_event;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Repo.Repo_log_list;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class TrackerFragment extends Fragment {

    private String tag = "Tracker_fragment";
    public EventBus eventBus = EventBus.getDefault();
    /**
     * Shared backing list for LogAdapter; replaced by a new empty list on every onActivityCreated,
     * so entries held before then are no longer shown.
     */
    public static List<Repo_log_list> logList;

    private RecyclerView recyclerView;
    public TextView statusText;
    private RelativeLayout loaderBg;
    private LinearLayout listNullLayout;

    public LogAdapter adapter = null;

    public static TrackerFragment newInstance() {
        return new TrackerFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tracker_layout, container, false);
    }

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
        super.onActivityCreated(savedInstanceState);

        statusText = (TextView) getView().findViewById(R.id.app_status_tv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) getView().findViewById(R.id.tracker_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loaderBg = (RelativeLayout) getView().findViewById(R.id.loader_bg);

        listNullLayout = (LinearLayout) getView().findViewById (R.id.list_null_ly);

        // Must exist before setAdapter, because RecyclerView then calls getItemCount, which reads
        // this list.
        logList    =  new ArrayList<>();
        adapter = new LogAdapter();
        recyclerView.setAdapter(adapter);

        loadLogs();
    }
    private void loadLogs(){
        // The loader stays up until a Log_Callback_event tagged "Log_Map_fragment" arrives.
        loaderBg.setVisibility(View.VISIBLE);

        //  New Background Service
        Intent intent = new Intent(getActivity(), Log_list_task.class);
        getActivity().startService(intent);
    }
    @Subscribe
    public void onMessageEvent(Engine_Status_event engine_status_event) {
        // Reacts only to status events aimed at this fragment's tag; getP_status true shows the
        // running text, false the stopped text.
        if (engine_status_event.getExTag().equals(tag)){
            if (engine_status_event.getP_status()){
                statusText.setText(getString(R.string.app_running_text));
            } else {
                statusText.setText(getString(R.string.app_stoped_text));
            }
        }
    }
    @Subscribe
    public void onMessageEvent(Log_Callback_event log_callback_event) throws JSONException {
        // Accepts results tagged "Log_Map_fragment", not this fragment's own tag. Results are
        // appended rather than replacing earlier ones, and the empty-list view is hidden only for
        // a non-empty batch; an empty batch leaves it as it was.
        if (log_callback_event.getExTag().equals("Log_Map_fragment")) {
            loaderBg.setVisibility(View.GONE);
            if (log_callback_event.getGlobalList().size() > 0){
                listNullLayout.setVisibility(View.GONE);
            }

            logList.addAll(log_callback_event.getGlobalList());
            adapter.notifyDataSetChanged();

        }
    }

    @Subscribe
    public void onMessageEvent(Tracker_logAdd_event logAdd_event) throws JSONException {
        // Only redraws: this handler does not change logList, so it relies on the entry already
        // being in the shared list. It also hides the empty-list view.
        if (logAdd_event.getExTag().equals(tag)) {
            if (listNullLayout.getVisibility() == View.VISIBLE){
                listNullLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on return to the screen so entries added to logList meanwhile, such as the one
        // Tracker_nearby_ac inserts at index 0, appear; nothing happens while the list is empty or
        // before the adapter exists.
        if (adapter != null){
            if (logList.size() > 0) {
                if (listNullLayout.getVisibility() == View.VISIBLE){
                    listNullLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Every row reads straight from the static logList, so any code that changes that list must
     * call notifyDataSetChanged afterwards.
     */
    public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
        @Override
        public int getItemCount() {
            return logList.size();
        }
        public class LogViewHolder extends RecyclerView.ViewHolder {
            public TextView numberText, locationText, dateText;

            public LogViewHolder(View view) {
                super(view);

                numberText = (TextView) view.findViewById(R.id.point_number_tv);
                locationText = (TextView) view.findViewById(R.id.location_name_tv);
                // Looked up inside the row view, so this id refers to the row layout's view, not
                // the fragment's status text.
                dateText = (TextView) view.findViewById(R.id.app_status_tv);
            }
        }

        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public LogViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.single_tracker_list_row, parent, false);

            return new LogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LogViewHolder holder, int position) {
            bindLog(holder, position);
        }

        public void bindLog(LogViewHolder holder, int position) {
            Repo_log_list logModel = logList.get(position);

            String locationNameStr = logModel.location_name;
            holder.locationText.setText(locationNameStr);

            // Rows are numbered from one: position 0 shows "1", position 4 shows "5".
            String indexStr = String.valueOf(position + 1);
            holder.numberText.setText(indexStr);

            String dateStr = logModel.pdate;
            holder.dateText.setText(dateStr);
        }
    }

}
