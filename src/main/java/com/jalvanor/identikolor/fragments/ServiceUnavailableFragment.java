/*
 * Shows a fixed service-unavailable screen by inflating its layout without attaching it to the
 * container; it holds no state and reads no arguments.
 */
package com.jalvanor.identikolor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;

public class ServiceUnavailableFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_unavailable, container, false);
    }

}
