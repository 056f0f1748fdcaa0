// Stand-in for Google Play services maps (needs the Google Play services app, not on this host): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
