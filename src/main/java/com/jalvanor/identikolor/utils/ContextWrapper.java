/*
 * Builds a context that shares the given one's configuration except for a single-locale list. wrap
 * also makes that list the process-wide default, so LocaleList.getDefault and Locale defaults
 * follow it outside this context too.
 */
package com.jalvanor.identikolor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/**
 * A context whose resources use the given locale (the language chosen in the settings).
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        // The configuration is copied so the base context's own configuration object stays
        // unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        LocaleList localeList = new LocaleList(newLocale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
