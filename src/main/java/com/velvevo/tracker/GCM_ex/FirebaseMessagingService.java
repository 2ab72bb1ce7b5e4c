/*
 * Handles incoming data pushes only when a user auth token is stored in the com.velvevo.tracker
 * preferences. push_type 1 always shows a notification and starts Main_task with page_id 2.
 * push_type 2 shows a notification only while AppState.loggedIn is false, and other values are
 * ignored. showNotification builds the text from the decoded name and string resources, and every
 * notification opens MainActivity.
 */
package com.velvevo.tracker.GCM_ex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import com.velvevo.tracker.Background_task.Main_task;
import com.velvevo.tracker.MainActivity;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Utils.AppState;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private SharedPreferences preferences;
    private String authToken;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        preferences = this.getApplicationContext().getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE);
        authToken = preferences.getString("com.velvevo.sharedpreferences.user_authentication", null);

        byte pushType = 0;
        if (authToken != null) {
            Map<String, String> notification = remoteMessage.getData();
            // Byte.valueOf throws NumberFormatException when push_type is missing, is not a number
            // or is outside the byte range.
            pushType = Byte.valueOf(notification.get("push_type"));

            if (pushType == 1) {
                String user_namesurname = notification.get("name_surname");
                showNotification(user_namesurname, pushType);
                startMainTask();

            } else if (pushType == 2) {
                String user_namesurname = notification.get("name_surname");

                if (!AppState.loggedIn) {
                    showNotification(user_namesurname, pushType);
                }
            }
        }
    }

    private void showNotification(String userNameSurname, byte pushType) {
        // Names arrive URL-encoded, for example plus signs turn into spaces; the one-argument
        // decode uses the platform default charset.
        String user_namesurname = URLDecoder.decode(userNameSurname);
        String message;

        if (pushType == 1) {
            // userInfo is not loaded yet when the push itself started the app
            String trackerCode = AppState.userInfo != null ? AppState.userInfo.tracker_code : "";
            message = user_namesurname + " " + this.getString(R.string.push_connect_network_text1) + " ' " + trackerCode + " ' " + this.getString(R.string.push_connect_network_text2);
        } else {
            message = user_namesurname + " " + this.getString(R.string.push_connect_network_text3);
        }
        String millisInString = String.valueOf(new Date().getTime());
        // Takes the last five digits of the current time in milliseconds as the id, for example a
        // time ending in 90123 gives 90123. Ids stay within 0 to 99999 and repeat only every 100
        // seconds, so earlier notifications are kept rather than replaced.
        int notificationID = Integer.valueOf(millisInString.substring(millisInString.length() - 5));
        // Request code 0 with FLAG_UPDATE_CURRENT makes every one of these notifications share one
        // PendingIntent that opens MainActivity.
        PendingIntent p_intent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.push_icon).setContentTitle(getString(R.string.app_name)).setSound(Uri.parse("android.resource://" + getBaseContext().getPackageName() + "/" + R.raw.push_sound)).setContentText(message).setContentIntent(p_intent).setAutoCancel(true).build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notification);
    }

    private void startMainTask(){
        Intent service = new Intent(this, Main_task.class);
        service.putExtra("page_id", 2);
        startService(service);
    }
}
