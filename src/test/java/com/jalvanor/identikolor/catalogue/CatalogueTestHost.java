package com.jalvanor.identikolor.catalogue;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;

import java.util.ArrayList;
import java.util.List;

/** A plain activity with an action bar that hosts one catalogue screen and records its events. */
public class CatalogueTestHost extends AppCompatActivity implements EventListener {

    public static final int CONTAINER = 0x7f7f0002;
    public final List<EventDelegate> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTAINER);
        setContentView(frame);
    }

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(CONTAINER, fragment).commitNow();
    }

    /** The last event of that name, or null. */
    public EventDelegate last(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getEventName().equals(name)) {
                return events.get(i);
            }
        }
        return null;
    }

    @Override
    public void onEventDispatch(EventDelegate delegate) {
        events.add(delegate);
    }
}
