/*
 * Reacts to a new messaging token by setting the gcm_code flag and posting the token on the
 * default EventBus with the tag Users_activity_gcm, so any subscriber matching that tag can pick
 * it up. The flag lives in the com.velvevo.tracker_default preferences under the same key that
 * RefleshTokenService reads to decide whether to delete the instance ID.
 */
package com.velvevo.tracker.GCM_ex;

import android.content.SharedPreferences;

import com.velvevo.tracker.Events.AsyncCallback_event;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.greenrobot.eventbus.EventBus;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private String gcmExTag = "Users_activity_gcm";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        markGcmCodeSent();
        EventBus.getDefault().post(new AsyncCallback_event(refreshedToken, gcmExTag));
    }

    private void markGcmCodeSent() {
        SharedPreferences appSharedPrefs = getSharedPreferences("com.velvevo.tracker_default", MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putBoolean("com.velvevo.sharedpreferences.gcm_code", true);
        // commit writes synchronously, so the flag is stored before the event is posted.
        editor.commit();
    }
}
