// Stand-in for Google Play services' maps API: marker settings; only the position is kept (no renderer).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions icon(BitmapDescriptor d) { return this; }
    /**
     * The anchor is dropped; Play services keeps it, 0.5 and 1.0 by default, for getAnchorU() and
     * getAnchorV().
     */
    public MarkerOptions anchor(float u, float v) { return this; }

    public LatLng getPosition() { return position; }
}
