// Stand-in for Google Play services' maps API: keeps markers and camera in memory; no renderer.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No method checks its thread; Play services' GoogleMap must be used from the main thread and
 * throws elsewhere.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocation;
    private OnMyLocationChangeListener myLocationListener;

    private final LocationListener fixes = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) myLocationListener.onMyLocationChange(location);
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    GoogleMap(Context context) { this.context = context.getApplicationContext(); }

    /** No renderer: there is nothing to draw differently. */
    public void setMapType(int type) {}

    public UiSettings getUiSettings() { return uiSettings; }

    /** When on, fixes from the GPS and network providers (main looper) go to the my-location listener. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocation) return;
        myLocation = enabled;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) { lm.removeUpdates(fixes); return; }
        List<String> providers = lm.getAllProviders();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            if (providers.contains(p)) lm.requestLocationUpdates(p, 0, 0, fixes, Looper.getMainLooper());
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { myLocationListener = listener; }

    /**
     * The zoom is stored as given; Play services clamps it to the map's minimum and maximum zoom
     * levels.
     */
    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() { return camera; }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    /** The markers added since the last clear(), oldest first (stand-in only: no such getter upstream). */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }

    /** Removes every marker. */
    public void clear() { markers.clear(); }
}
