package com.jalvanor.identikolor.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.fragments.ShopLocatorFragment;

/**
 * Lets the user choose a shop on the map (ShopLocatorFragment). Tapping a shop's info window
 * finishes this activity with RESULT_OK and the Shop in the extra "shop".
 */
public class ShopLocatorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ShopLocatorFragment()).commit();
        }
    }
}
