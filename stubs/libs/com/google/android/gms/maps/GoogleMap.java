/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap, the map of SupportMapFragment:
 * markers, the camera (centre and zoom, moved at once by animateCamera), the info-window adapter
 * and the listeners, which MapCanvasView draws and calls. No tiles are drawn.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        @Nullable
        View getInfoWindow(Marker marker);

        @Nullable
        View getInfoContents(Marker marker);
    }

    private final Context context;
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2f;
    OnMapLoadedCallback mapLoadedCallback;
    OnMyLocationButtonClickListener myLocationButtonClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    InfoWindowAdapter infoWindowAdapter;
    boolean myLocationEnabled;
    MapCanvasView view;

    GoogleMap(Context context, @Nullable GoogleMapOptions options) {
        this.context = context;
        if (options != null && options.camera != null) {
            target = options.camera.target;
            zoom = options.camera.zoom;
        }
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (view != null) {
            view.maybeReportLoaded();
        }
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Shows the my-location button; needs a location permission, as the platform's location does. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        if (view != null) {
            view.refresh();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (view != null) {
            view.refresh();
        }
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        if (update.position != null) {
            moveTo(update.position.target, update.position.zoom);
        } else {
            int width = update.width > 0 ? update.width : view != null ? view.getWidth() : 0;
            int height = update.height > 0 ? update.height : view != null ? view.getHeight() : 0;
            float density = context.getResources().getDisplayMetrics().density;
            double west = Projection.x(update.bounds.southwest.longitude);
            double east = Projection.x(update.bounds.northeast.longitude);
            if (east < west) {
                east += 1.0;
            }
            double north = Projection.y(update.bounds.northeast.latitude);
            double south = Projection.y(update.bounds.southwest.latitude);
            double spanX = Math.max(east - west, 1e-9) * Projection.TILE * density;
            double spanY = Math.max(south - north, 1e-9) * Projection.TILE * density;
            double availableX = Math.max(1, width - 2 * update.padding);
            double availableY = Math.max(1, height - 2 * update.padding);
            float newZoom = (float) (Math.log(Math.min(availableX / spanX, availableY / spanY)) / Math.log(2));
            moveTo(new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2)), newZoom);
        }
    }

    void moveTo(LatLng newTarget, float newZoom) {
        target = newTarget;
        // Zoom is always held to 0..21 here; the library's limits come from getMinZoomLevel and
        // getMaxZoomLevel, and the maximum varies with place and map type.
        zoom = Math.max(0f, Math.min(21f, newZoom));
        if (view != null) {
            view.refresh();
        }
    }

    /** Web Mercator: world coordinates in [0, 1) at zoom 0, one tile of TILE dp. */
    static final class Projection {
        static final double TILE = 256.0;

        static double x(double longitude) {
            return (longitude + 180.0) / 360.0;
        }

        static double y(double latitude) {
            double sin = Math.sin(Math.toRadians(latitude));
            sin = Math.max(-0.9999, Math.min(0.9999, sin));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        static double longitude(double x) {
            return x * 360.0 - 180.0;
        }

        static double latitude(double y) {
            return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        }
    }
}
