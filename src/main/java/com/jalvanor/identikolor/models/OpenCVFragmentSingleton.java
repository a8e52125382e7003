/*
 * Lazily created singleton registry that maps string keys to OpenCVFragment instances, so a
 * fragment stored under a key can be fetched again by any code that reaches getInstance.
 */
package com.jalvanor.identikolor.models;

import com.jalvanor.identikolor.fragments.OpenCVFragment;

import java.util.HashMap;
import java.util.Map;

public class OpenCVFragmentSingleton {

    private static OpenCVFragmentSingleton _instance = null;

    private Map<String, OpenCVFragment> fragments = new HashMap<>();

    private OpenCVFragmentSingleton() {
    }

    public static final OpenCVFragmentSingleton getInstance() {
        if (_instance == null)
            _instance = new OpenCVFragmentSingleton();
        return _instance;
    }

    /**
     * Returns null for a key that was never stored; HashMap also accepts a null key.
     */
    public OpenCVFragment getFragmentForKey(String key) {
        return fragments.get(key);
    }

    /**
     * Replaces any fragment already stored under the key. No method here removes entries, so
     * stored fragments stay referenced by the singleton.
     */
    public void setFragmentForKey(String key, OpenCVFragment fragment) {
        fragments.put(key, fragment);
    }
}
