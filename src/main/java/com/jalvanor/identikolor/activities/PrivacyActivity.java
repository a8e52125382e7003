package com.jalvanor.identikolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvanor.identikolor.R;

/**
 * Shows the privacy terms with the marketing and profiling consents. Accepting returns RESULT_OK
 * with the boolean extras "marketing" and "profiling"; declining or going back returns
 * RESULT_CANCELED.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setTitle(R.string.privacy);

        final CheckBox marketing = findViewById(R.id.privacy_marketing);
        final CheckBox profiling = findViewById(R.id.privacy_profiling);

        findViewById(R.id.privacy_accept).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("marketing", marketing.isChecked());
            data.putExtra("profiling", profiling.isChecked());
            setResult(RESULT_OK, data);
            finish();
        });
        findViewById(R.id.privacy_decline).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
