// Stand-in for Firebase's FirebaseMessagingService: an Intent "com.google.firebase.MESSAGING_EVENT" with String extras is a push.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    /** The start's String extras become the message data; other actions are ignored. Runs on the main thread. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null)
                for (String key : extras.keySet())
                    if (extras.get(key) instanceof String) data.put(key, (String) extras.get(key));
            // Firebase calls onMessageReceived from a background thread; here it runs on the main
            // thread, so long work in it stalls the app's screen.
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
