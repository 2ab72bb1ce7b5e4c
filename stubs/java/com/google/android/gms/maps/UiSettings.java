// Stand-in for Google Play services' maps API: UI switches kept as flags.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true, compass = true, myLocationButton = true, gestures = true;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean on) { zoomControls = on; }
    public void setCompassEnabled(boolean on) { compass = on; }
    public void setMyLocationButtonEnabled(boolean on) { myLocationButton = on; }
    /** Sets scroll, zoom, tilt and rotate gestures together. */
    public void setAllGesturesEnabled(boolean on) { gestures = on; }

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isCompassEnabled() { return compass; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public boolean isScrollGesturesEnabled() { return gestures; }
    public boolean isZoomGesturesEnabled() { return gestures; }
    public boolean isTiltGesturesEnabled() { return gestures; }
    public boolean isRotateGesturesEnabled() { return gestures; }
}
