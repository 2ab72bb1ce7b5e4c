// Stand-in for Google Play services' maps API: a framework Fragment with an empty view and one in-memory GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is drawn in this empty layout; Play services' MapFragment returns its own map
        // view here.
        return new FrameLayout(inflater.getContext());
    }

    /** Hands this fragment's map (always the same one) to the callback at once; needs the fragment attached. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(getActivity());
        callback.onMapReady(map);
    }

    @Override
    public void onDestroy() {
        if (map != null) map.setMyLocationEnabled(false);
        super.onDestroy();
    }
}
