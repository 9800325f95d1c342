// Stand-in for the Google Maps fragment, which can't be had here: it draws no map and hands the
// GoogleMap stand-in, which keeps what it is given, to getMapAsync's callback.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    public GoogleMap getMap() {
        return map;
    }
}
