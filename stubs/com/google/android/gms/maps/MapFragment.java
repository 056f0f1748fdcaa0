// Stand-in for Google Play services maps (needs the Google Play services app, not on this host): a fragment showing the map as a plain
// grid (no tiles: they come from Google's servers) with the markers and the camera's coordinates; dragging it moves
// the camera.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class MapFragment extends Fragment {

    private GoogleMap map;

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = getMap(getActivity());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    private GoogleMap getMap(Context context) {
        if (map == null) {
            map = new GoogleMap(context);
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas view = new MapCanvas(inflater.getContext(), getMap(inflater.getContext()));
        map.view = view;
        return view;
    }

    /** Draws the map in Web Mercator projection: 256 dp per world width at zoom 0, doubled per zoom step. */
    static class MapCanvas extends View {
        private static final int MAX_LINES = 64;
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private float lastX;
        private float lastY;

        MapCanvas(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            density = context.getResources().getDisplayMetrics().density;
        }

        private double worldSize(CameraPosition camera) {
            return 256 * density * Math.pow(2, camera.zoom);
        }

        private static double x(double longitude, double world) {
            return (longitude + 180) / 360 * world;
        }

        private static double y(double latitude, double world) {
            double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        }

        private static double longitude(double x, double world) {
            return x / world * 360 - 180;
        }

        private static double latitude(double y, double world) {
            return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        }

        private float centerX() {
            int[] p = map.getPadding();
            return (getWidth() + p[0] - p[2]) / 2f;
        }

        private float centerY() {
            int[] p = map.getPadding();
            return (getHeight() + p[1] - p[3]) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            CameraPosition camera = map.getCameraPosition();
            double world = worldSize(camera);
            double cx = x(camera.target.longitude, world);
            double cy = y(camera.target.latitude, world);
            float centerX = centerX();
            float centerY = centerY();
            canvas.drawColor(Color.rgb(232, 238, 223));

            paint.setColor(Color.rgb(200, 206, 190));
            paint.setStrokeWidth(density);
            double step = 360 / Math.pow(2, Math.floor(camera.zoom));
            double west = longitude(cx - centerX, world);
            for (int i = 0; i < MAX_LINES; i++) {
                float sx = (float) (centerX + x((Math.floor(west / step) + i) * step, world) - cx);
                if (sx > getWidth()) break;
                canvas.drawLine(sx, 0, sx, getHeight(), paint);
            }
            double south = latitude(cy + getHeight() - centerY, world);
            for (int i = 0; i < MAX_LINES; i++) {
                float sy = (float) (centerY + y((Math.floor(south / step) + i) * step, world) - cy);
                if (sy < 0) break;
                canvas.drawLine(0, sy, getWidth(), sy, paint);
            }

            paint.setTextSize(14 * density);
            for (Marker marker : map.getMarkers()) {
                if (marker.getPosition() == null) continue;
                float sx = (float) (centerX + x(marker.getPosition().longitude, world) - cx);
                float sy = (float) (centerY + y(marker.getPosition().latitude, world) - cy);
                paint.setColor(Color.rgb(211, 47, 47));
                canvas.drawCircle(sx, sy, 8 * density, paint);
                // Every marker's title is always drawn beside it. The Maps API shows a marker's
                // title only in an info window after the marker is tapped.
                if (marker.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), sx + 12 * density, sy, paint);
                }
            }

            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.format(Locale.US, "%.5f, %.5f", camera.target.latitude, camera.target.longitude),
                    8 * density, getHeight() - map.getPadding()[3] - 8 * density, paint);
        }

        /**
         * Only one-finger panning is handled here, and getUiSettings' object is never read. The
         * Maps API also zooms with a pinch and lets UiSettings turn gestures off.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CameraPosition camera = map.getCameraPosition();
                double world = worldSize(camera);
                double cx = x(camera.target.longitude, world) - (event.getX() - lastX);
                double cy = y(camera.target.latitude, world) - (event.getY() - lastY);
                double lng = longitude(((cx % world) + world) % world, world);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude(cy, world), lng), camera.zoom));
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
