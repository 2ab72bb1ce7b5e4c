// Stand-in for Google Play services' GoogleApiClient: connect() reports onConnected(null) at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() { return context; }

    /** Connects on the caller's thread; a client already connected reports nothing again. */
    public void connect() {
        if (connected) return;
        connected = true;
        // Runs before connect returns, unlike Play services, which reports onConnected later on
        // the main thread.
        for (ConnectionCallbacks c : callbacks) c.onConnected(null);
    }

    public void disconnect() { connected = false; }

    public boolean isConnected() { return connected; }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) { this.context = context; }

        /**
         * The api and scope are ignored here, whereas Play services records them for the
         * connection.
         */
        public Builder addApi(Api api) { return this; }

        public Builder addScope(Scope scope) { return this; }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); return this; }

        /** Never called: connecting does not fail. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(context, new ArrayList<>(callbacks)); }
    }
}
