/*
 * Part of the Google Maps stand-in: the plain view SupportMapFragment shows. It draws a grid for
 * the tiles it has not got and one pin per marker at its projected place (a child view described
 * by the marker's title). Tapping a pin opens its info window (the InfoWindowAdapter's view, or
 * its contents in a white frame, or title and snippet); tapping the window calls the
 * OnInfoWindowClickListener; tapping the map closes it. Optional zoom and my-location buttons.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

@SuppressLint("ViewConstructor")
final class MapCanvasView extends FrameLayout {

    private final GoogleMap map;
    private final float density;
    private final Paint gridPaint = new Paint();
    private final FrameLayout markerLayer;
    private final LinearLayout controls;
    private final Button myLocationButton;
    private View infoWindow;
    private Marker infoMarker;
    private boolean loaded;

    MapCanvasView(Context context, GoogleMap map, boolean zoomControls) {
        super(context);
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(236, 232, 220));
        gridPaint.setColor(Color.rgb(210, 205, 190));
        gridPaint.setStrokeWidth(density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoWindow();
            }
        });
        markerLayer = new FrameLayout(context);
        addView(markerLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.VERTICAL);
        myLocationButton = button("\u25CE", new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean consumed = MapCanvasView.this.map.myLocationButtonClickListener != null
                        && MapCanvasView.this.map.myLocationButtonClickListener.onMyLocationButtonClick();
                Location location = consumed ? null : lastLocation();
                if (location != null) {
                    MapCanvasView.this.map.moveTo(new LatLng(location.getLatitude(), location.getLongitude()),
                            MapCanvasView.this.map.zoom);
                }
            }
        });
        myLocationButton.setContentDescription("My location");
        controls.addView(myLocationButton);
        if (zoomControls) {
            controls.addView(button("+", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapCanvasView.this.map.moveTo(MapCanvasView.this.map.target, MapCanvasView.this.map.zoom + 1);
                }
            }));
            controls.addView(button("\u2212", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapCanvasView.this.map.moveTo(MapCanvasView.this.map.target, MapCanvasView.this.map.zoom - 1);
                }
            }));
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        lp.setMargins((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
        addView(controls, lp);
        refresh();
    }

    private Button button(String label, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setTextColor(Color.rgb(66, 66, 66));
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(listener);
        int size = (int) (40 * density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.bottomMargin = (int) (4 * density);
        button.setLayoutParams(lp);
        return button;
    }

    private Location lastLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /** Rebuilds the pins after markers, camera or options changed. */
    void refresh() {
        myLocationButton.setVisibility(map.myLocationEnabled ? VISIBLE : GONE);
        markerLayer.removeAllViews();
        for (final Marker marker : map.markers) {
            View pin = new View(getContext()) {
                private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                @Override
                protected void onDraw(Canvas canvas) {
                    float r = getWidth() / 2f;
                    paint.setColor(Color.rgb(198, 40, 40));
                    canvas.drawCircle(r, r, r, paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(r, r, r / 3f, paint);
                }
            };
            pin.setTag(marker);
            pin.setContentDescription(marker.getTitle());
            pin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only opens the window; the library's default marker tap also moves the
                    // camera so the marker is centred.
                    openInfoWindow(marker);
                }
            });
            int size = (int) (20 * density);
            markerLayer.addView(pin, new LayoutParams(size, size));
        }
        if (infoMarker != null) {
            openInfoWindow(infoMarker);
        }
        requestLayout();
        invalidate();
    }

    private void openInfoWindow(final Marker marker) {
        closeInfoWindow();
        infoMarker = marker;
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = adapter != null ? adapter.getInfoContents(marker) : null;
            if (contents == null) {
                LinearLayout defaults = new LinearLayout(getContext());
                defaults.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(getContext());
                title.setTextColor(Color.BLACK);
                title.setText(marker.getTitle());
                defaults.addView(title);
                if (marker.getSnippet() != null) {
                    TextView snippet = new TextView(getContext());
                    snippet.setTextColor(Color.GRAY);
                    snippet.setText(marker.getSnippet());
                    defaults.addView(snippet);
                }
                contents = defaults;
            }
            FrameLayout frame = new FrameLayout(getContext());
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke((int) density, Color.rgb(160, 160, 160));
            background.setCornerRadius(4 * density);
            frame.setBackground(background);
            int pad = (int) (8 * density);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        window.setContentDescription("Info window: " + marker.getTitle());
        // The window stays a live view here, so views inside it can take their own clicks; the
        // library draws it as a still image, and only the whole window takes a click.
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow = window;
        markerLayer.addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            markerLayer.removeView(infoWindow);
            infoWindow = null;
            infoMarker = null;
        }
    }

    private double worldSize() {
        return GoogleMap.Projection.TILE * density * Math.pow(2, map.zoom);
    }

    private float screenX(LatLng point) {
        double dx = GoogleMap.Projection.x(point.longitude) - GoogleMap.Projection.x(map.target.longitude);
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        return (float) (getWidth() / 2.0 + dx * worldSize());
    }

    private float screenY(LatLng point) {
        double dy = GoogleMap.Projection.y(point.latitude) - GoogleMap.Projection.y(map.target.latitude);
        return (float) (getHeight() / 2.0 + dy * worldSize());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < markerLayer.getChildCount(); i++) {
            View child = markerLayer.getChildAt(i);
            Marker marker = child == infoWindow ? infoMarker : (Marker) child.getTag();
            if (marker == null) {
                continue;
            }
            int x = Math.round(screenX(marker.getPosition()));
            int y = Math.round(screenY(marker.getPosition()));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == infoWindow) {
                // above the pin
                int pinHalf = (int) (10 * density);
                child.layout(x - w / 2, y - pinHalf - h, x - w / 2 + w, y - pinHalf);
            } else {
                child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
            }
        }
        maybeReportLoaded();
    }

    /** The map counts as loaded once it has a size; the callback is called once. */
    void maybeReportLoaded() {
        if (loaded || getWidth() == 0 || map.mapLoadedCallback == null) {
            return;
        }
        loaded = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (map.mapLoadedCallback != null) {
                    map.mapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = (float) (GoogleMap.Projection.TILE * density);
        float originX = (float) (getWidth() / 2.0 - GoogleMap.Projection.x(map.target.longitude) * worldSize());
        float originY = (float) (getHeight() / 2.0 - GoogleMap.Projection.y(map.target.latitude) * worldSize());
        for (float x = ((originX % step) + step) % step; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = ((originY % step) + step) % step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }
}
