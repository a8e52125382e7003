/*
 * Shows the stored shops on a map around the device's location and reports the shop the user
 * picks. onViewCreated checks Play services and builds a GoogleApiClient, and onStart either asks
 * for location permission or connects. onConnected runs a location settings check. On success,
 * showMap creates a SupportMapFragment at the last known location, or waits for one fix in
 * onLocationChanged. Once the map has loaded, loadMapPoint adds a marker per shop and zooms around
 * the user. A failure at the permission, settings or Play services steps puts
 * ServiceUnavailableFragment in the map container.
 */
package com.jalvanor.identikolor.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ShopLocatorActivity;
import com.jalvanor.identikolor.db.ShopDataSource;
import com.jalvanor.identikolor.entities.Shop;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.utils.SphericalUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Random;

public class ShopLocatorFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code for the Play services error dialog; onActivityResult rebuilds and connects the
     * client when it comes back.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the location-settings dialog: RESULT_OK reconnects, and any other result
     * shows the unavailable screen.
     */
    private static final int REQUEST_CHECK_SETTINGS = 9089;
    /**
     * Boolean argument key. When true, info-window taps send "on_shop_found" instead of
     * "on_map_info_windows_selected".
     */
    public static final String ARGS = "ShopLocatorFragment_args";
    /**
     * Permission request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_ID = 233;
    /**
     * Distance passed to SphericalUtil.computeOffset at each of the four headings in setMapZoom.
     */
    private final int RADIUS = 50000;
    /**
     * Padding for CameraUpdateFactory.newLatLngBounds, which takes it in pixels.
     */
    private final int ZOOM_PADDING = 135;
    /**
     * Starting camera zoom of every map this fragment creates.
     */
    private final float ZOOM_LEVEL = 10.0F;
    private GoogleMap googleMap;
    /**
     * The user's position, set by showMap, loadMapPoint and onLocationChanged; it stays null while
     * no location has been obtained.
     */
    private LatLng center;
    private FrameLayout mapContainer;
    /**
     * Read from ShopDataSource on the first loadMapPoint and reused on later calls.
     */
    private List<Shop> currentShopList;
    /**
     * Set to true by onDestroyView; after that onConnected no longer runs the settings check or
     * creates a map.
     */
    private boolean mAlreadyLoaded;
    private Activity activity;
    private LocationRequest locationRequest;
    private SupportMapFragment mapFragment;
    private GoogleApiClient mGoogleApiClient;
    private boolean isFindingShop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null && getArguments().containsKey(ARGS)){
            isFindingShop = getArguments().getBoolean(ARGS);
        }
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_shop_locator, container, false);
        mapContainer = view.findViewById(R.id.map_container);

        // Built here because checkCurrentLocationSettings and showMap both use it once the client
        // connects.
        createLocationRequest();

        return view;
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for an update every 10 s, or every 5 s at most; onLocationChanged removes updates
        // after its first fix.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if(result == ConnectionResult.SUCCESS){
            // A client that already exists is reused rather than built again.
            if(mGoogleApiClient == null){
                mGoogleApiClient = new GoogleApiClient.Builder(activity)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        }else if(googleAPI.isUserResolvableError(result)){
            // The dialog's result comes back to onActivityResult under
            // PLAY_SERVICES_RESOLUTION_REQUEST.
            Dialog dialog = googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST);
            dialog.show();
        }else{
            getChildFragmentManager().beginTransaction().replace(R.id.map_container, new ServiceUnavailableFragment()).commit();
            Log.e(getClass().getCanonicalName(), "this device is not supported");
        }
        // When the fragment is recreated, the map fragment the child manager restored is looked up
        // instead of making a new one.
        if(savedInstanceState != null && mGoogleApiClient != null){
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without fine location permission the connection is postponed; onRequestPermissionsResult
        // connects once it is granted.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_ID);
        }else{
            if(mGoogleApiClient != null) mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(R.string.shop_locator_title);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates are stopped and the client disconnected on stop, and onStart connects again.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Checks the permission itself rather than grantResults. A refusal replaces the map area with
     * commitAllowingStateLoss, which doesn't throw if the state was already saved.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION_ID){
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                if(mGoogleApiClient != null) mGoogleApiClient.connect();
            }else{
                getChildFragmentManager().beginTransaction().replace(R.id.map_container, new ServiceUnavailableFragment()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * After a Play services fix, a new client is built and connected. After the settings dialog,
     * RESULT_OK reconnects, so onConnected runs the settings check again and then showMap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PLAY_SERVICES_RESOLUTION_REQUEST){
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            if(mGoogleApiClient != null) mGoogleApiClient.connect();
        }
        if(requestCode == REQUEST_CHECK_SETTINGS){
            if(resultCode == Activity.RESULT_OK){
                mGoogleApiClient.connect();
            } else {
                getChildFragmentManager().beginTransaction().replace(R.id.map_container, new ServiceUnavailableFragment()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Stores the map and installs its callbacks. Markers are added only from the map-loaded
     * callback, and the my-location layer is enabled last.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loadMapPoint();
            }
        });
        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning true consumes the click so the map's default move is skipped and the
                // view re-zooms around center; with center unknown, false lets the default
                // behaviour run.
                if(center != null){
                    setMapZoom(center);
                    return true;
                }
                return false;
            }
        });
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                String eventMessage = isFindingShop ? "on_shop_found" : "on_map_info_windows_selected";
                // The marker tag holds the Shop that loadMapPoint set on it.
                EventDelegate delegate = new EventDelegate(eventMessage, this, marker.getTag());
                // A host implementing EventListener gets the event. Otherwise a
                // ShopLocatorActivity host finishes, returning the shop under "shop" with
                // RESULT_OK and a slide-down exit animation.
                if(activity instanceof EventListener) {
                    ((EventListener) activity).onEventDispatch(delegate);
                } else if(activity instanceof ShopLocatorActivity) {
                    Intent result = new Intent();
                    result.putExtra("shop", (Shop) marker.getTag());
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }

            }
        });
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, and the map then asks
                // getInfoContents for the inside.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Builds a vertical layout with the marker title in bold, centred black, and the
                // snippet in gray below it.
                Context context = getContext();
                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                title.setText(marker.getTitle());
                TextView snippet = new TextView(context);
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());
                info.addView(title);
                info.addView(snippet);
                return info;
            }
        });
        try{
            // The call throws SecurityException when location permission is missing; it is only
            // logged and the map stays usable.
            this.googleMap.setMyLocationEnabled(true);
        }catch(SecurityException e){
            Log.e(getClass().getCanonicalName(), e.getMessage());
        }
    }

    private Location getRandomLocationInRadius(Location center, int radius){
        Random generator = new Random();
        double x0 = center.getLongitude();
        double y0 = center.getLatitude();
        double radiusInDegrees = radius / 111300f;
        double u = generator.nextDouble();
        double v = generator.nextDouble();
        double w = radiusInDegrees * Math.sqrt(u);
        double t = 2 * Math.PI * v;
        double x = w * Math.cos(t);
        double y = w * Math.sin(t);
        double newX = x / Math.cos(Math.toRadians(y0));
        double foundLongitude = newX + x0;
        double foundLatitude = y + y0;//random coordinates within the given radius (meters) from location
        Location foundLocation = new Location("Random generator");
        foundLocation.setLongitude(foundLongitude);
        foundLocation.setLatitude(foundLatitude);

        return foundLocation;
    }

    /**
     * Needs fine or coarse permission, otherwise it returns with no markers. It refreshes center
     * from the last location and adds one marker per shop, tagged with that shop. Address "A",
     * city "B", province "C" gives the snippet "A\nB (C)"; a null or empty province gives "A\nB".
     */
    private void loadMapPoint(){
        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(currentLocation != null) {
            double currentLatitude = currentLocation.getLatitude();
            double currentLongitude = currentLocation.getLongitude();
            center = new LatLng(currentLatitude, currentLongitude);
        }
        if(currentShopList == null) getShopList(currentLocation);
        for(Shop result : currentShopList){
            MarkerOptions marker = new MarkerOptions();
            marker.position(new LatLng(result.getLatitude(), result.getLongitude()));
            marker.title(result.getName());
            marker.snippet(result.getProvince() != null && !result.getProvince().equals("") ? result.getAddress() + "\n" + result.getCity() + " (" + result.getProvince() + ")" : result.getAddress() + "\n" + result.getCity());
            googleMap.addMarker(marker).setTag(result);
        }
        setMapZoom(center);
    }

    private void getShopList(Location currentLocation) {
        ShopDataSource shopds = new ShopDataSource(activity);
        currentShopList = shopds.getAll();
    }

    /**
     * Builds bounds from the four points at RADIUS from the center toward headings 0, 90, 180 and
     * 270, north, east, south and west. It fits them to the container's current width and height
     * with ZOOM_PADDING and animates the camera there.
     */
    private void setMapZoom(LatLng mapCenter) {
        LatLngBounds destinationBounds = new LatLngBounds.Builder()
                .include(SphericalUtil.computeOffset(mapCenter, RADIUS, 0))
                .include(SphericalUtil.computeOffset(mapCenter, RADIUS, 90))
                .include(SphericalUtil.computeOffset(mapCenter, RADIUS, 180))
                .include(SphericalUtil.computeOffset(mapCenter, RADIUS, 270)).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(destinationBounds, mapContainer.getWidth(),
                mapContainer.getHeight(), ZOOM_PADDING);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Connection is the trigger for the settings check, which leads on to building the map.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (!mAlreadyLoaded) {
            checkCurrentLocationSettings();
        }
    }

    /**
     * Asks whether the device settings meet locationRequest. SUCCESS goes on to showMap, and
     * SETTINGS_CHANGE_UNAVAILABLE shows the unavailable screen. RESOLUTION_REQUIRED opens the
     * system settings dialog, whose answer reaches onActivityResult under REQUEST_CHECK_SETTINGS.
     */
    private void checkCurrentLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                LocationSettingsStates states = locationSettingsResult.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        showMap();
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        getChildFragmentManager().beginTransaction().replace(R.id.map_container, new ServiceUnavailableFragment()).commit();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The fragment's own startIntentSenderForResult sends the answer to
                            // this fragment's onActivityResult rather than the activity's.
                            startIntentSenderForResult(status.getResolution().getIntentSender(),
                                    REQUEST_CHECK_SETTINGS, null,
                                    0, 0, 0, null);

                        } catch (IntentSender.SendIntentException e) {
                            Log.e(getClass().getCanonicalName(), e.getMessage(), e);
                        }
                        break;
                }
            }
        });
    }

    /**
     * With a last known location, it sets center and builds map options: normal type, no compass,
     * rotate or tilt gestures, zoom controls on, camera at center with ZOOM_LEVEL. It places a new
     * SupportMapFragment in the container and requests the map, which arrives in onMapReady. With
     * no location yet, it requests updates and leaves map creation to onLocationChanged.
     */
    private void showMap() {
        GoogleMapOptions eurocolorOptions = new GoogleMapOptions();
        try{
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(currentLocation != null) {
                double currentLatitude = currentLocation.getLatitude();
                double currentLongitude = currentLocation.getLongitude();
                center = new LatLng(currentLatitude, currentLongitude);
                CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(center, ZOOM_LEVEL);
                eurocolorOptions.mapType(GoogleMap.MAP_TYPE_NORMAL).compassEnabled(false).rotateGesturesEnabled(false)
                        .tiltGesturesEnabled(false).zoomControlsEnabled(true).camera(cameraPosition);
                mapFragment = SupportMapFragment.newInstance(eurocolorOptions);
                getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
                mapFragment.getMapAsync(this);
            }else{
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
            }
        }catch (SecurityException e){
            Log.e(getClass().getCanonicalName(), e.getMessage());
        }
    }

    /**
     * Marks the map as built, so a later reconnect of this instance skips the settings check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAlreadyLoaded = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Removes updates first so only this first fix is used. It then builds the same map showMap
     * would, centred on the fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        GoogleMapOptions eurocolorOptions = new GoogleMapOptions();
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        center = new LatLng(currentLatitude, currentLongitude);
        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(center, ZOOM_LEVEL);
        eurocolorOptions.mapType(GoogleMap.MAP_TYPE_NORMAL).compassEnabled(false).rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false).zoomControlsEnabled(true).camera(cameraPosition);
        mapFragment = SupportMapFragment.newInstance(eurocolorOptions);
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }
}
