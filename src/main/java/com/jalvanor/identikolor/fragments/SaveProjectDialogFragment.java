/*
 * Asks for a project name and stores the model's current colors, mood and preview photos as a
 * project in the database. Pressing the save button shows a loading overlay and starts a thread.
 * If the field is empty, the thread posts an error and stops. If the trimmed name matches the
 * current project's trimmed name, that project is updated; otherwise a new one is created. Both
 * paths clear the model's preview photos and dirty flag and make the stored project current, and
 * then the UI thread hides the overlay, shows a toast and closes the dialog.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.ProjectDataSource;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.utils.LoadingOverlay;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;

public class SaveProjectDialogFragment extends DialogFragment {

    private EditText nameTxt;
    private TextInputLayout nameInpuLayout;
    /**
     * The host at the time of the save, kept for the save thread, which may finish after the
     * dialog has been dismissed or its activity recreated.
     */
    private Activity activity;

    public SaveProjectDialogFragment()
    {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setTitle(getString(R.string.save_project_dialog_title));
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Reuses the color-name layout, so the hint and the title made visible below turn it into
        // a project-name prompt.
        View v = inflater.inflate(R.layout.color_name_dialog, container, false);
        nameTxt = v.findViewById(R.id.color_name);
        nameInpuLayout = v.findViewById(R.id.name_text_layout);
        nameInpuLayout.setHint( getString(R.string.save_project_dialog_msg));
        Button saveBtn = v.findViewById(R.id.save_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });


        TextView title = v.findViewById(R.id.title_save_proj);
        title.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Prefilling with the current project's name means that saving without edits takes the
        // update path in save(), because the trimmed names match.
        if (KartModel.getInstance().getCurrentProject() != null){
            Project currentProject = KartModel.getInstance().getCurrentProject();
            nameTxt.setText( currentProject.getName());

        }
    }

    protected void save() {

        activity = getActivity();
        LoadingOverlay.getInstance().show(activity);

        // Saving runs off the UI thread; UI updates are posted back
        new Thread(new Runnable() {
            public void run() {

                // The error is cleared on the UI thread while the check below goes on in the
                // background.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nameInpuLayout.setErrorEnabled(false);
                        nameInpuLayout.setError("");
                    }
                });
                // An empty field ends the thread after posting the required-field error, and any
                // other text goes on to be saved.
                if (!nameTxt.getText().toString().isEmpty()) {
                    if (KartModel.getInstance().getCurrentProject() != null) {
                        Project currentProject = KartModel.getInstance().getCurrentProject();
                        // Both sides are trimmed, so "Blue " and "Blue" count as the same project
                        // and it is updated. Any other name creates a new project, even when one
                        // is loaded.
                        if( currentProject.getName().trim().equals( nameTxt.getText().toString().trim()) ){
                            currentProject.setDate( new Date());
                            currentProject.setColors(KartModel.getInstance().getColorsList());

                            // The photos are added to the project's existing ones rather than
                            // replacing them.
                            if (KartModel.getInstance().getUserPreviewPhotos() != null) {
                                currentProject.addUserPreviewPhotos(KartModel.getInstance().getUserPreviewPhotos());
                            }
                            KartModel.getInstance().setUserPreviewPhotos(null);
                            currentProject.setMood(KartModel.getInstance().getMood());
                            // Each update resets the sent date and shop to null.
                            currentProject.setSentDate(null);
                            currentProject.setShop(null);
                            // The project returned by the data source, not the edited instance,
                            // becomes the current one below, and the dirty flag is cleared only
                            // after the store call returns.
                            Project updatedProj = new ProjectDataSource(activity).update(currentProject);

                            KartModel.getInstance().setDirty(false);
                            KartModel.getInstance().setCurrentProject(updatedProj);
                        }else{
                            saveNewProject();
                        }
                    } else {
                        saveNewProject();
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingOverlay.getInstance().dismiss();
                            nameInpuLayout.setErrorEnabled(true);
                            nameInpuLayout.setError(activity.getString(R.string.required_field_msg));
                        }
                    });
                    // Returning here skips the success post, so this branch dismisses the overlay
                    // itself and the dialog stays open for another try.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingOverlay.getInstance().dismiss();
                        Toast.makeText(activity, R.string.save_successfully_msg, Toast.LENGTH_LONG).show();
                        // Closing the dialog itself first runs the listener that a caller set on it,
                        // which dismiss() would clear. A dialog already closed is left as it is.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                            dismiss();
                        }
                    }
                });
            }
        }).start();



    }

    /**
     * Runs on the save thread. The name is stored untrimmed. As in the update path, the model's
     * preview photos move to the project, so the previews do not show them twice.
     */
    private void saveNewProject() {
        Project createdProj = new Project();
        // Even when a project is loaded, a differing name lands here, so the loaded one is
        // replaced as current by this new project.
        createdProj.setName( nameTxt.getText().toString());
        createdProj.setDate( new Date());
        createdProj.setMood( KartModel.getInstance().getMood());
        createdProj.setColors(KartModel.getInstance().getColorsList());
        createdProj.setUserPreviewPhotos(KartModel.getInstance().getUserPreviewPhotos());
        Project newProj = new ProjectDataSource(activity).create(createdProj);
        KartModel.getInstance().setUserPreviewPhotos(null);
        KartModel.getInstance().setDirty(false);
        KartModel.getInstance().setCurrentProject(newProj);
    }


}
