/*
 * Hosts a single fragment in an AppCompat activity whose content is one FrameLayout with the id
 * CONTAINER, into which ProjectsTest.host commits the fragment. As an EventListener it appends
 * each dispatched EventDelegate to events in arrival order, so tests can read what a fragment
 * asked its activity to do.
 */
package com.jalvanor.identikolor.fragments;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;

import java.util.ArrayList;
import java.util.List;

/** A plain activity (with an action bar) that hosts one fragment and records its events. */
public class ProjectTestHost extends AppCompatActivity implements EventListener {

    public static final int CONTAINER = 0x7f7f0001;
    public final List<EventDelegate> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that AppCompat sets up the window and action
        // bar with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTAINER);
        setContentView(frame);
    }

    @Override
    public void onEventDispatch(EventDelegate delegate) {
        events.add(delegate);
    }
}
