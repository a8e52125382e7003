package com.jalvanor.identikolor.fragments.cube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;

/**
 * Asks the user to switch the cube on and bring it near, then starts pairing. It is shown on a
 * child fragment manager, so the listener is the parent fragment (or else the activity).
 */
public class PairingDialogFragment extends DialogFragment {

    public interface StartPairingListener {
        void onStartPairingClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cube_pairing, container, false);
        getDialog().setTitle(R.string.cube_pairing_title);
        view.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StartPairingListener listener = findListener();
                if (listener != null) {
                    listener.onStartPairingClick();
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

    private StartPairingListener findListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof StartPairingListener) {
            return (StartPairingListener) parent;
        }
        if (getActivity() instanceof StartPairingListener) {
            return (StartPairingListener) getActivity();
        }
        return null;
    }
}
