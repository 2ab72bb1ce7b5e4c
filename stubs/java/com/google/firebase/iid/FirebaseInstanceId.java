// Stand-in for Firebase's FirebaseInstanceId: a random in-memory token, announced to the app's token service.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * Held only in memory, so each new process gets a new token; Firebase keeps its token across
     * restarts.
     */
    private String token;

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    /**
     * The current token. With none, makes one and starts the app's service for
     * "com.google.firebase.INSTANCE_ID_EVENT" (whose onTokenRefresh then reads the same token).
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            Context app = application();
            app.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()));
        }
        return token;
    }

    /** Drops the token; the next getToken() makes a new one. */
    public synchronized void deleteInstanceId() throws java.io.IOException { token = null; }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
