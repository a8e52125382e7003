/*
 * Dialog with a start button and a cancel button. Start dismisses the dialog and then calls
 * onStartCalibratingClick on the first listener it finds; cancel only dismisses.
 */
package com.jalvanor.identikolor.fragments.cube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;

/**
 * Asks the user to put the cube on its calibration tile, then starts calibrating. It is shown on a
 * child fragment manager, so the listener is the parent fragment (or else the activity).
 */
public class CalibrateDialogFragment extends DialogFragment {

    /**
     * Implemented by whoever shows the dialog, to learn that the user chose to start.
     */
    public interface StartCalibratingListener {
        void onStartCalibratingClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cube_calibrate, container, false);
        getDialog().setTitle(R.string.cube_calibrate_title);
        view.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the listener begins
                // its work.
                dismiss();
                StartCalibratingListener listener = findListener();
                if (listener != null) {
                    listener.onStartCalibratingClick();
                }
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * The parent fragment is tried before the activity. If neither implements the interface, null
     * comes back and the start button only closes the dialog.
     */
    private StartCalibratingListener findListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof StartCalibratingListener) {
            return (StartCalibratingListener) parent;
        }
        if (getActivity() instanceof StartCalibratingListener) {
            return (StartCalibratingListener) getActivity();
        }
        return null;
    }
}
