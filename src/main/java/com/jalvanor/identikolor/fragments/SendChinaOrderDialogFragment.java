/*
 * Asks for a name and hands it to the target fragment. The save button wraps the field's text in
 * an EventDelegate tagged "CHINA_ORDER_NAME_GIVEN", passes it to the target fragment's
 * onEventDispatch and then closes the dialog. A target fragment that implements EventListener must
 * be set before the button is pressed, or the cast or the call fails.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.google.android.material.textfield.TextInputLayout;

public class SendChinaOrderDialogFragment extends DialogFragment {

    private EditText nameTxt;
    private TextInputLayout nameInpuLayout;

    public SendChinaOrderDialogFragment()
    {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setTitle(getString(R.string.gimme_your_name_dialog_title));
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.gimme_name_dialog, container, false);
        nameTxt = v.findViewById(R.id.name_surname);
        nameInpuLayout = v.findViewById(R.id.name_text_layout);
        Button saveBtn = v.findViewById(R.id.save_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The source passed is the click listener (this inside the anonymous class),
                    // not the fragment. The text is not checked, so an empty name is dispatched as
                    // well.
                    EventDelegate event = new EventDelegate("CHINA_ORDER_NAME_GIVEN",
                            this,
                            nameTxt.getText().toString());
                    ((EventListener) getTargetFragment()).onEventDispatch(event);
                    // Dismissal comes after the dispatch, so the target gets the name before the
                    // dialog closes.
                    dismiss();

            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }


}
