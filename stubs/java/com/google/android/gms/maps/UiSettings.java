// Stand-in for Google Play services' maps API: UI switches; with no renderer there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {}

    /**
     * None of these settings is kept; Play services' UiSettings stores them and reports them
     * through getters such as isZoomControlsEnabled().
     */
    public void setZoomControlsEnabled(boolean on) {}
    public void setCompassEnabled(boolean on) {}
    public void setMyLocationButtonEnabled(boolean on) {}
    public void setAllGesturesEnabled(boolean on) {}
}
