/*
 * Runs one blocking request on the IntentService worker and stores the first returned record in
 * AppState. It always ends with exactly one local broadcast, whatever happened. api() is also the
 * client builder that Log_list_task uses.
 */
package com.velvevo.tracker.Background_task;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velvevo.tracker.Api.Api_service;
import com.velvevo.tracker.Api.ParamsEncoder;
import com.velvevo.tracker.Repo.Repo_user_info;
import com.velvevo.tracker.Utils.AppState;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loads the user's info from Main/getUserInfo into AppState and tells MainActivity through the
 * local broadcast "Main_task": IntentResponse 1 on success, 0 on any failure.
 */
public class Main_task extends IntentService {

    public Main_task() {
        super("Main_task");
    }

    /**
     * Builds a fresh Retrofit client on every call, with Gson mapping JSON keys onto the Repo
     * field names.
     */
    static Api_service api() {
        return new Retrofit.Builder()
                .baseUrl("https://tracker-app.example/Tracker/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api_service.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays 0 unless every step below succeeds. It is a byte extra, so receivers must read it
        // with getByteExtra.
        byte status = 0;
        try {
            List<Repo_user_info> info = api().getUser_info(new ParamsEncoder().encodeRequest(null)).execute().body();
            // A null body or an empty list throws here and is caught, so neither AppState field
            // changes unless the answer is complete.
            AppState.userInfo = info.get(0);
            AppState.loggedIn = true;
            status = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent response = new Intent("Main_task");
        response.putExtra("IntentResponse", status);
        // Only receivers registered in this process for the "Main_task" action get this broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(response);
    }
}
