/*
 * Shows a dialog where the user types a name for a Color, and stores that name as the Color's user
 * description. The Color comes from setColor or from the COLOR argument read when the dialog is
 * created, and onCreateView reads it to prefill the field, so one of the two must supply it before
 * the view is built. On save, checkEntity rejects an empty name and the description is stored. The
 * KartModel singleton is marked dirty only when an existing name changed. Then the listener is
 * notified, the dialog closes, and an optional EVENT_ON_CLOSE event goes to a host activity that
 * is an EventListener.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog window to insert color user name
 */
public class ColorNameDialogFragment extends DialogFragment {

  MyDialogListener mListener;
  /**
   * Starts true and turns false only when the color already has a non-empty description; it
   * decides whether a save can mark the cart dirty.
   */
  private boolean isNewEntity = true;
  public static String COLOR = "color";
  /**
   * Argument key whose string value, if given, becomes the name of the EventDelegate sent to the
   * activity after a successful save.
   */
  public static String EVENT_ON_CLOSE = "event_on_close";
  private EditText nameTxt;
  private TextInputLayout nameTxtLayout;
  private Color color;

  private String eventOnClose;

  public interface MyDialogListener {
    void onCloseDialog();
  }

  /**
   * The listener is kept and called on every successful save.
   */
  public ColorNameDialogFragment(MyDialogListener mListener) {
    this.mListener = mListener;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    dialog.setTitle(getString(R.string.color_name_dialog_title));
    // ADJUST_PAN moves the window up so the keyboard does not cover the name field, instead of
    // resizing it.
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    // An argument value replaces any color set earlier through setColor; when the key is absent
    // the earlier value stays.
    if (getArguments() != null && getArguments().containsKey(COLOR)) {
      color = (Color) getArguments().getSerializable(COLOR);
    }

    if (getArguments() != null && getArguments().containsKey(EVENT_ON_CLOSE)) {
      eventOnClose = getArguments().getString(EVENT_ON_CLOSE);
    }

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.color_name_dialog, container, false);
    nameTxt = (EditText) view.findViewById(R.id.color_name);
    nameTxtLayout = (TextInputLayout) view.findViewById(R.id.name_text_layout);

    // A null or empty description counts as new: "" keeps isNewEntity true, while "Kitchen" fills
    // the field and switches to edit mode.
    if (this.color.getUserDescription() != null && !this.color.getUserDescription().isEmpty()) {
      nameTxt.setText(this.color.getUserDescription());
      this.isNewEntity = false;
    }


    Button saveBtn = view.findViewById(R.id.save_button);
    saveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (checkEntity()) {


          if (ColorNameDialogFragment.this.isNewEntity) {
            ColorNameDialogFragment.this.color.setUserDescription(nameTxt.getText().toString());

          } else {
            // Both sides are trimmed before comparing, so "Blue " to "Blue" leaves the dirty flag
            // alone but still stores the untrimmed text, while "Blue" to "Navy" marks KartModel
            // dirty.
            if (!ColorNameDialogFragment.this.color.getUserDescription().trim().equals(nameTxt.getText().toString().trim())) {
              KartModel.getInstance().setDirty(true);
            }
            ColorNameDialogFragment.this.color.setUserDescription(nameTxt.getText().toString());

          }
          // notify change to parent (change title in drawer menu etc..)
          mListener.onCloseDialog();
          ColorNameDialogFragment.this.dismiss();
          // The event is sent only when a close event name was given and the activity implements
          // EventListener; it carries the color just updated.
          if (eventOnClose != null && getActivity() instanceof EventListener) {
            EventDelegate event = new EventDelegate(eventOnClose, this, color);
            ((EventListener) getActivity()).onEventDispatch(event);
          }
        }
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  protected boolean checkEntity() {
    // Clears the previous error first, so a corrected entry removes the message left by an earlier
    // failed save.
    this.nameTxtLayout.setErrorEnabled(false);
    this.nameTxtLayout.setError("");

    // Only an empty string fails; text such as "  " passes and is saved as typed.
    if (this.nameTxt.getText().toString().isEmpty()) {
      this.nameTxtLayout.setErrorEnabled(true);
      this.nameTxtLayout.setError(getString(R.string.required_field_msg));
      return false;
    }
    return true;
  }

  /**
   * Sets the color to be named; a COLOR argument present when the dialog is created replaces it.
   */
  public void setColor(Color pointedColor) {
    this.color = pointedColor;
  }
}
