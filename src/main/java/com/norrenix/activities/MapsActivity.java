/*
 * Shows a Google map in one of two modes chosen by the "pickLocation" intent extra. In view mode
 * it drops a marker at the passed latitude and longitude and zooms there. In pick mode a fixed
 * on-screen pin marks the camera centre; each camera move stores that centre, starts a background
 * reverse-geocode to show its address, and refreshes the menu so the done action appears once a
 * location exists. Choosing done returns latitude, longitude and the current camera zoom as the
 * activity result. The camera listener, the geocoding task and the menu share the currLocation
 * field.
 */
package com.norrenix.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norrenix.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback{
    private GoogleMap mMap;
    private TextView address_text;
    private ImageView pin;
    private View address_holder;
    private GeocodingTask geocodingTask;
    private Location currLocation;

    private double latitude;
    private double longitude;

    private boolean pickLocation;
    private int zoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Intent extras initialization
        pickLocation = getIntent().getBooleanExtra("pickLocation", false);
        // Missing coordinates default to 0, so view mode without extras marks the point at
        // latitude 0, longitude 0.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        zoom = getIntent().getIntExtra("zoom", 13);

        setContentView(R.layout.activity_maps);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(pickLocation){
            getSupportActionBar().setTitle(getString(R.string.send_location));
        }
        pin = findViewById(R.id.pin);
        address_holder = findViewById(R.id.address_holder);
        address_text = findViewById(R.id.address_text);

        // The pin and address bar only make sense while picking, so view mode hides them.
        if(!pickLocation){
            pin.setVisibility(View.GONE);
            address_holder.setVisibility(View.GONE);
        }

        // Obtain the map asynchronously from the MapFragment.
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        if(pickLocation){
            getMenuInflater().inflate(R.menu.activity_pick_location, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // The item exists only when the pick menu was inflated; done stays hidden until a location
        // has been stored, so selectLocation is never reached with a null currLocation.
        if(menu.findItem(R.id.action_done) != null)
            menu.findItem(R.id.action_done).setVisible(currLocation != null);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        if(id == R.id.action_done){
            selectLocation();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        // Cancelling with interrupt stops a pending reverse-geocode from updating views of a
        // destroyed activity.
        if(geocodingTask != null)
            geocodingTask.cancel(true);
        super.onDestroy();
    }

    /**
     * This is where we can add markers or lines, add listeners or move the camera.
     * <p>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        if(pickLocation) {
            mMap.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.map_bottom_padding));

            // If no fix is known yet the camera starts at (0, 0); the camera listener below
            // ignores exactly that target.
            if(mMap.getMyLocation() != null) {
                currLocation = mMap.getMyLocation();

                LatLng myLatLng = new LatLng(currLocation.getLatitude(), currLocation.getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 18));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 18));
            }
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChange(Location location) {
                    // Only the first fix recenters the camera; once currLocation is set, whether
                    // by this listener or by a camera move, later fixes leave the user's panning
                    // alone.
                    if(location != null && currLocation == null){
                        currLocation = location;
                        LatLng myLatLng = new LatLng(currLocation.getLatitude(), currLocation.getLongitude());
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 18));
                    }
                }
            });

            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // The (0, 0) placeholder target is skipped, so no address lookup or done
                    // action is offered for it.
                    if(cameraPosition.target.latitude != 0 || cameraPosition.target.longitude != 0)
                        try {
                            Location newLocation = new Location("reverseGeocoded");
                            newLocation.setLatitude(cameraPosition.target.latitude);
                            newLocation.setLongitude(cameraPosition.target.longitude);

                            updateAddress(newLocation);
                        } catch(Exception ex){
                            ex.printStackTrace();
                        }
                }
            });
        } else {
            // The marker and camera use the coordinates from the intent extras, animated to zoom
            // 17.
            mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title("Location"));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
        }
    }

    /**
     * Records the picked point, then replaces any running lookup so only the newest camera
     * position's address reaches the text view, since a finished or cancelled AsyncTask cannot be
     * executed again.
     */
    private void updateAddress(Location location){
        currLocation = location;

        if(geocodingTask != null)
            geocodingTask.cancel(true);

        geocodingTask = new GeocodingTask();
        geocodingTask.execute(location);

        // Triggers onPrepareOptionsMenu so the done item becomes visible now that currLocation is
        // set.
        supportInvalidateOptionsMenu();
    }

    private void selectLocation(){
        Intent data = new Intent();
        data.putExtra("latitude", currLocation.getLatitude());
        data.putExtra("longitude", currLocation.getLongitude());
        // The zoom is the camera's current float zoom, not the value received in the intent.
        data.putExtra("zoom", mMap.getCameraPosition().zoom);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Joins address lines as "line, line"; for lines "A", "B", "C" the loop builds "A," then "A,
     * B," then "A, B, C".
     */
    private String getFullAddress(Address address) {
        String location = "";
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0)
                location += " ";
            location += address.getAddressLine(i);
            if (i < address.getMaxAddressLineIndex()) {
                location += ",";
            }
        }
        return location;
    }

    /**
     * Reverse-geocodes one Location off the main thread and writes the result or a failure message
     * into the address text.
     */
    private class GeocodingTask extends AsyncTask<Location, Void, Address> {
        private boolean networkError;
        private Location currLocation;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            networkError = false;
            // Runs on the main thread before the lookup, so the address bar shows a loading
            // message immediately.
            address_text.setText(getString(R.string.getting_address));
        }

        @Override
        protected Address doInBackground(Location... params) {
            if(isCancelled())
                return null;

            currLocation = params[0];
            try {
                // Asks for at most one English-language result for the coordinates.
                List<Address> addresses = new Geocoder(MapsActivity.this, Locale.ENGLISH).getFromLocation(
                        currLocation.getLatitude(),
                        currLocation.getLongitude(), 1);

                List<Address> addressesToDelete = new ArrayList<>();
                for(Address address : addresses){
                    // Addresses with no lines would give an empty string from getFullAddress, so
                    // they are dropped before choosing the first.
                    if(address.getMaxAddressLineIndex() < 0) // no address line
                        addressesToDelete.add(address);
                }

                addresses.removeAll(addressesToDelete);

                return !addresses.isEmpty() ? addresses.get(0) : null;
            } catch (IOException e) {
                // An IOException marks a network failure; both failures return null and show the
                // not-loaded message.
                networkError = true;
                e.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // Results of a cancelled lookup, or arriving while the activity is finishing, are
            // discarded.
            if (!isCancelled() && !isFinishing()) {
                if (address != null) {
                    if (address_text != null)
                        address_text.setText(getFullAddress(address));
                } else {
                    address_text.setText(getString(R.string.address_not_loaded));
                }
            }
        }
    }
}
