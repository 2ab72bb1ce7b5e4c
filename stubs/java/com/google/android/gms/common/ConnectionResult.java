// Stand-in for Google Play services' ConnectionResult: an error code with no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int code;

    public ConnectionResult(int code) { this.code = code; }

    public int getErrorCode() { return code; }

    /**
     * Always false here; Play services checks for a pending resolution intent.
     */
    public boolean hasResolution() { return false; }

    /** Nothing to resolve: there is never a resolution. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {}
}
