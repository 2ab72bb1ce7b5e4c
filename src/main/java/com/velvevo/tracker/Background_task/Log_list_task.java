/*
 * Runs on the IntentService's worker thread. It makes one blocking request through
 * Main_task.api(), then hops to the main looper to post a Log_Callback_event tagged
 * "Log_Map_fragment".
 */
package com.velvevo.tracker.Background_task;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velvevo.tracker.Api.ParamsEncoder;
import com.velvevo.tracker.Events.Log_Callback_event;
import com.velvevo.tracker.Repo.Repo_log_list;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the network's logs from UserLogs/getUserLogs and posts them to the log screens on the
 * main thread; any failure posts an empty list.
 */
public class Log_list_task extends IntentService {

    public Log_list_task() {
        super("Log_list_task");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Repo_log_list> logs = null;
        try {
            // execute() blocks this worker thread. A network or parse error throws, and Retrofit's
            // body() is null on a non-success status; either way logs stays null.
            logs = Main_task.api().getUserLogs(new ParamsEncoder().encodeRequest(null)).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Subscribers never receive null, so a failed load looks exactly like a network with no
        // logs.
        final List<Repo_log_list> list = logs != null ? logs : new ArrayList<Repo_log_list>();
        // Posting from the main looper puts EventBus delivery on the main thread for subscribers
        // using the default thread mode.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new Log_Callback_event(list, "Log_Map_fragment"));
            }
        });
    }
}
