package com.jalvanor.identikolor.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for code that has none at hand (services, adapters).
 */
public class AppResources extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
