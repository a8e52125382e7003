/*
 * Builds each available color profile once, keyed by the profile's own getName, and hands them out
 * by name. The constructor loads both CMYK curve sets from assets, so it throws if any table is
 * missing or malformed.
 */
package com.zalbevia.cube.sdk.color;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Factory class to provide API for features that need to control device color profile behavior.
 */
public class ColorProfileProvider{

    /**
     * The same instance is stored under "SRGB" in rgbProfiles, so getDefaultRgbProfile and
     * getRgbProfile("SRGB") return one object.
     */
    public static final RGBColorProfile DEFAULT_RGB_PROFILE = new SRGBColorProfile();
    private static final String[] CMYK_CURVE_NAMES = {"fogra39", "USswopv2"};

    private XYZColorProfile xyzColorProfile;
    private Map<String, RGBColorProfile> rgbProfiles;
    private Map<String, CMYKColorProfile> cmykProfiles;


    public ColorProfileProvider(Context context) throws Exception {
        xyzColorProfile = new XYZColorProfile();
        rgbProfiles = new HashMap<>(2); // SRGB, AdobeRGB
        RGBColorProfile profile = DEFAULT_RGB_PROFILE;
        rgbProfiles.put(profile.getName(), profile);
        profile = new AdobeRGBColorProfile();
        rgbProfiles.put(profile.getName(), profile);
        cmykProfiles = new HashMap<>(CMYK_CURVE_NAMES.length);
        for (String curveName : CMYK_CURVE_NAMES) {
            CMYKColorProfile cmykProfile = new CMYKColorProfile(curveName, context);
            cmykProfiles.put(cmykProfile.getName(), cmykProfile);
        }
    }

    public Set<String> getCmykColorProfileNames() {
        // Read-only views of the map keys, such as "SRGB", "AdobeRGB", "CMYK-fogra39" and
        // "CMYK-USswopv2".
        return Collections.unmodifiableSet(cmykProfiles.keySet());
    }

    public Set<String> getRgbColorProfileNames() {
        return Collections.unmodifiableSet(rgbProfiles.keySet());
    }

    public CMYKColorProfile getCmykProfile(String profileName) {
        // Returns null for a name not in getCmykColorProfileNames.
        return cmykProfiles.get(profileName);
    }

    public RGBColorProfile getRgbProfile(String profileName) {
        return rgbProfiles.get(profileName);
    }

    public RGBColorProfile getDefaultRgbProfile(){
        return DEFAULT_RGB_PROFILE;
    }

    public XYZColorProfile getXyzProfile(){
        return xyzColorProfile;
    }

    public CMYKColorProfile getDefaultCmykProfile(){
        return null;
    }
}
