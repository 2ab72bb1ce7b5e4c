/*
 * Runs on the IntentService worker thread, where blocking Firebase calls are allowed. When the
 * gcm_code flag set by FirebaseInstanceIDService is true, it deletes the instance ID and clears
 * the flag. It then requests a token in every case. An IOException from either Firebase call is
 * printed and the remaining steps are skipped.
 */
package com.velvevo.tracker.GCM_ex;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class RefleshTokenService extends IntentService {
    public static final String tag = RefleshTokenService.class.getSimpleName();

    public RefleshTokenService() {
        super(tag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            boolean statusCode = isGcmCodePending();

            if (statusCode) {
                FirebaseInstanceId.getInstance().deleteInstanceId();
                // The flag is cleared only after deleteInstanceId returns; if that call throws,
                // the flag stays true and the next run tries the delete again.
                resetGcmCode();
            }

            FirebaseInstanceId.getInstance().getToken();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void resetGcmCode() {
        SharedPreferences appSharedPrefs = getSharedPreferences("com.velvevo.tracker_default", MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putBoolean("com.velvevo.sharedpreferences.gcm_code", false);
        editor.commit();
    }

    private boolean isGcmCodePending() {
        SharedPreferences pref = getSharedPreferences("com.velvevo.tracker_default", MODE_PRIVATE);
        // A missing key reads as false, so when the flag has never been written the delete is
        // skipped.
        return pref.getBoolean("com.velvevo.sharedpreferences.gcm_code", false);
    }
}
