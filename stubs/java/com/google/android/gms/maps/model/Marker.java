// Stand-in for Google Play services' maps API: a marker placed on the in-memory map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    /**
     * A null position is accepted; Play services' addMarker rejects options that have none.
     */
    public Marker(MarkerOptions options) { position = options.getPosition(); }

    public LatLng getPosition() { return position; }
}
