/* Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsStates (the app reads none of its states). */
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
