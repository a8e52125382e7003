package com.jalvanor.identikolor.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.LanguageDataSource;
import com.jalvanor.identikolor.entities.Language;

import java.util.List;

/**
 * The app's preferences: language (language_key), stay awake (stay_awake_key) and area unit
 * (sup_um_key). Any change stores the changed key under modified_settings_key, so MainActivity
 * recreates itself when this screen returns.
 */
public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new Prefs()).commit();
        }
    }

    // Listened to only while shown, so the values the screen first writes (the current language,
    // the defaults) do not count as changes.
    @Override
    protected void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // only the settings shown here count; other parts of the app write preferences too
        if (!getString(R.string.language_key).equals(key) && !getString(R.string.stay_awake_key).equals(key)
                && !getString(R.string.sup_um_key).equals(key)) return;
        sharedPreferences.edit().putString(getString(R.string.modified_settings_key), key).commit();
    }

    public static class Prefs extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_preferences);

            LanguageDataSource languages = new LanguageDataSource(getActivity());
            List<Language> list = languages.getLanguageList();
            String[] names = new String[list.size()];
            String[] isos = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                names[i] = list.get(i).getName();
                isos[i] = list.get(i).getIso();
            }
            ListPreference language = (ListPreference) findPreference(getString(R.string.language_key));
            language.setEntries(names);
            language.setEntryValues(isos);
            language.setValue(languages.getLanguage().getIso());
        }
    }
}
