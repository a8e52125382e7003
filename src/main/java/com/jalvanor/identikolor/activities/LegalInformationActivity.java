package com.jalvanor.identikolor.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvanor.identikolor.fragments.LegalNoticeDialogFragment;

/**
 * Shows the legal notice again (from the settings); LegalNoticeDialogFragment finishes this
 * activity when it is dismissed.
 */
public class LegalInformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            new LegalNoticeDialogFragment().show(getSupportFragmentManager(), "legal_notice_fragment");
        }
    }
}
