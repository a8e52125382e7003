/*
 * Profile screen that shows the stored user information, lets the user edit and save name and
 * address fields, and offers password recovery and account deletion. The record is read from
 * UserInformationDataSource in onCreate and held in the user field. Saving copies the text fields
 * into it and re-authorizes with RestServices.authorizeService before calling updateAccount; only
 * an OK update writes the record back locally, notifies the host with "on_user_updated" and leaves
 * the screen. Deletion follows the same authorize-then-call chain with deleteAccount, while
 * password recovery calls forgotPassword directly. Each network action shows a non-cancelable
 * progress dialog that the result callbacks dismiss.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.MainActivity;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.services.RestServices;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.response.DeleteAccountServiceResponse;
import com.jalvanor.identikolor.services.response.ForgotPasswordServiceResponse;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.services.response.UpdateAccountServiceResponse;
import com.jalvanor.identikolor.utils.HUDManager;

public class UserProfileFragment extends Fragment{
    /**
     * View references filled in onCreateView and read back when the profile is saved; email is
     * shown but disabled and is never copied back.
     */
    private TextView lastName;
    private TextView firstName;
    private TextView address;
    private TextView city;
    private TextView zipCode;
    private TextView state;
    private TextView email;
    /**
     * Stored user record, left null in onCreate when the data source reports no information; save
     * edits it in place, and it supplies the credentials and token sent with every request.
     */
    private UserInformation user;
    /**
     * Host activity captured in onCreate and used for the data source, dialogs, toasts, keyboard
     * handling and the title.
     */
    private Activity activity;

    /**
     * Public no-argument constructor used by the fragment framework to recreate this fragment.
     */
    public UserProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Enables the options menu that holds the save item.
        setHasOptionsMenu(true);

        UserInformationDataSource dataSource = new UserInformationDataSource(activity);

        // user is only assigned when a record exists; onCreateView and every action below read
        // from it.
        if (dataSource.isInformazionsPresent()) {
            user = dataSource.getInformations();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fr_user_profile, container, false);

        lastName = rootView.findViewById(R.id.last_name);
        firstName = rootView.findViewById(R.id.first_name);
        address = rootView.findViewById(R.id.address);
        city = rootView.findViewById(R.id.city);
        zipCode = rootView.findViewById(R.id.zipcode);
        state = rootView.findViewById(R.id.state);
        email = rootView.findViewById(R.id.email);

        // Fills each field from the stored record each time the view is created.
        lastName.setText(user.getLastName());
        firstName.setText(user.getFirstName());
        address.setText(user.getStreetAddress());
        city.setText(user.getCity());
        zipCode.setText(user.getZipCode());
        state.setText(user.getState());
        email.setText(user.getEmail());

        // Email stays read-only; save never copies it back, and it is the address sent with the
        // login and password recovery requests.
        email.setEnabled(false);
        Button resetPasswordButton = rootView.findViewById(R.id.reset_password_button);

        // Social logins have no password to reset
        if (user != null && user.getSocialToken() != null)
            resetPasswordButton.setVisibility(View.GONE);
        else
            resetPasswordButton.setVisibility(View.VISIBLE);

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        // Delete, like reset, starts with a confirmation sheet before any request is made.
        rootView.findViewById(R.id.delete_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteUser();
            }
        });
        return rootView;
    }

    /**
     * Only calls the superclass; all view wiring happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu that holds the save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.user_profile_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item triggers the update; any other item goes straight to the superclass.
        if (item.getItemId() == R.id.save_user) {
            // Hides the soft keyboard, when a view has focus, before the blocking progress dialog
            // appears.
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

            // The in-memory record takes the six edited values at once, but the local store is
            // written only after the server reports OK.
            user.setLastName(lastName.getText().toString());
            user.setFirstName(firstName.getText().toString());
            user.setStreetAddress(address.getText().toString());
            user.setCity(city.getText().toString());
            user.setZipCode(zipCode.getText().toString());
            user.setState(state.getText().toString());

            // Non-cancelable, so the screen stays blocked until one of the callbacks below
            // dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.CustomAlertDialogTheme);
            progressDialog.setTitle(R.string.update_user);
            progressDialog.setMessage(getString(R.string.update_user_msg));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Re-authorize first, then push the updated profile
            RunnableBlock onSuccess = new RunnableBlock() {
                @Override
                public void run(Object... args) {
                    // Step one of the chain: the login response must be a single
                    // LoginServiceResponse with status OK before the update is sent; a response of
                    // another shape or a non-OK status ends with an error toast.
                    if (args.length == 1 &&
                            (args[0] instanceof LoginServiceResponse)) {
                        if (((LoginServiceResponse) args[0]).getStatus().equals(LoginServiceResponse.Status.OK)) {
                            RunnableBlock onSuccess = new RunnableBlock() {
                                @Override
                                public void run(Object... args) {
                                    if (args.length == 1 &&
                                            (args[0] instanceof UpdateAccountServiceResponse)) {
                                        if (((UpdateAccountServiceResponse) args[0]).getStatus().equals(UpdateAccountServiceResponse.Status.OK)) {
                                            // On OK the record is saved locally, the host is told
                                            // through "on_user_updated" when it listens for
                                            // events, and a back press closes this screen; the
                                            // dialog is dismissed after either outcome.
                                            HUDManager.makeToast(activity, R.string.updateaccount_service_success, Toast.LENGTH_SHORT).show();
                                            new UserInformationDataSource(activity).update(user);

                                            if (activity instanceof EventListener) {
                                                // Here this is the inner RunnableBlock, which
                                                // becomes the delegate's sender, with null as the
                                                // third argument.
                                                EventDelegate delegate = new EventDelegate("on_user_updated", this, null);
                                                ((EventListener) activity).onEventDispatch(delegate);
                                            }
                                            activity.onBackPressed();
                                        } else {
                                            HUDManager.makeToast(activity, R.string.error_returned_updateaccount_service, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        HUDManager.makeToast(activity, R.string.error_returning_updateaccount_service, Toast.LENGTH_SHORT).show();
                                    }
                                    progressDialog.dismiss();
                                }
                            };

                            // Transport failure of the update call: dismisses the dialog and
                            // reports that the service could not be called.
                            RunnableBlock onFailure = new RunnableBlock() {
                                @Override
                                public void run(Object... args) {
                                    progressDialog.dismiss();
                                    HUDManager.makeToast(activity, R.string.error_calling_updateaccount_service, Toast.LENGTH_SHORT).show();
                                }
                            };
                            RestServices.updateAccount(onSuccess, onFailure, user);
                        } else {
                            // In the login branches the dialog and toast are handled only while
                            // the fragment is still attached, checked through getActivity() rather
                            // than the captured activity.
                            if (getActivity() != null) {
                                progressDialog.dismiss();
                                HUDManager.makeToast(getActivity(), R.string.error_returned_updateaccount_service, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (getActivity() != null) {
                        progressDialog.dismiss();
                        HUDManager.makeToast(getActivity(), R.string.error_returning_updateaccount_service, Toast.LENGTH_SHORT).show();
                    }
                }
            };

            RunnableBlock onFailure = new RunnableBlock() {

                @Override
                public void run(Object... args) {
                    if (getActivity() != null) {
                        HUDManager.makeToast(getActivity(), R.string.error_calling_updateaccount_service, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
            };

            // The request is sent only while attached and carries the email, the getPasswordSHA1
            // value, the token, the login type value and the social token from the record.
            if(getActivity() != null)
                RestServices.authorizeService(onSuccess, onFailure, user.getEmail(), user.getPasswordSHA1(), user.getToken(), user.getLoginType().getValue(), user.getSocialToken());
        }
        // Returns the superclass result even after starting the save, so the item is not reported
        // as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the title on every resume, so it is restored whenever this screen returns to the
        // foreground.
        setTitle();
    }

    /**
     * Protected, so a subclass may override it to change the title shown on resume.
     */
    protected void setTitle() {
        activity.setTitle(R.string.user_profile);
    }

    /**
     * Asks for confirmation in a bottom sheet, then runs the same authorize-then-call chain as
     * save, ending in deleteAccount with the user's token.
     */
    private void deleteUser() {

        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

        // Both buttons share colours and style; the second one only closes the sheet.
        new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getString(R.string.delete_user))
                .setMessage(getString(R.string.delete_user_ask) + "\n")
                .addButton(getString(R.string.yes_delete).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The sheet is closed before the progress dialog opens, so only the
                        // blocking dialog stays on screen.
                        dialog.dismiss();

                        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.CustomAlertDialogTheme);
                        progressDialog.setTitle(R.string.delete_user);
                        progressDialog.setMessage(getString(R.string.delete_user_msg));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        RunnableBlock onSuccess = new RunnableBlock() {
                            @Override
                            public void run(Object... args) {
                                if (args.length == 1 &&
                                        (args[0] instanceof LoginServiceResponse)) {
                                    // Login must come back OK before deleteAccount is sent;
                                    // otherwise, while the fragment is attached, the dialog is
                                    // dismissed with an error toast.
                                    if (((LoginServiceResponse) args[0]).getStatus().equals(LoginServiceResponse.Status.OK)) {
                                        RunnableBlock onSuccess = new RunnableBlock() {
                                            @Override
                                            public void run(Object... args) {
                                                if (args.length == 1 &&
                                                        (args[0] instanceof DeleteAccountServiceResponse)) {
                                                    // On OK a MainActivity host, while this screen is
                                                    // still attached to it, is logged out. The progress
                                                    // dialog is dismissed afterwards on every path.
                                                    if (((DeleteAccountServiceResponse) args[0]).getStatus().equals(DeleteAccountServiceResponse.Status.OK)) {
                                                        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).logout();
                                                    } else {
                                                        // A non-OK delete status and a response of another
                                                        // shape use separate messages, returned versus
                                                        // returning, as in the update flow.
                                                        HUDManager.makeToast(activity, R.string.error_returned_deleteaccount_service, Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    HUDManager.makeToast(activity, R.string.error_returning_deleteaccount_service, Toast.LENGTH_SHORT).show();
                                                }
                                                progressDialog.dismiss();
                                            }
                                        };

                                        // Transport failure of the delete call dismisses the
                                        // dialog and reports that the service could not be called.
                                        RunnableBlock onFailure = new RunnableBlock() {
                                            @Override
                                            public void run(Object... args) {
                                                progressDialog.dismiss();
                                                HUDManager.makeToast(activity, R.string.error_calling_deleteaccount_service, Toast.LENGTH_SHORT).show();
                                            }
                                        };
                                        RestServices.deleteAccount(onSuccess, onFailure, user.getToken());
                                    } else  if (getActivity() != null) {
                                        progressDialog.dismiss();
                                        HUDManager.makeToast(getActivity(), R.string.error_returned_deleteaccount_service, Toast.LENGTH_SHORT).show();
                                    }
                                } else if (getActivity() != null) {
                                    progressDialog.dismiss();
                                    HUDManager.makeToast(getActivity(), R.string.error_returning_deleteaccount_service, Toast.LENGTH_SHORT).show();
                                }
                            }
                        };

                        RunnableBlock onFailure = new RunnableBlock() {

                            @Override
                            public void run(Object... args) {
                                if (getActivity() != null) {
                                    HUDManager.makeToast(getActivity(), R.string.error_calling_deleteaccount_service, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            }
                        };

                        // Same credential set as the save flow, sent only while the fragment is
                        // attached.
                        if(getActivity() != null)
                            RestServices.authorizeService(onSuccess, onFailure, user.getEmail(), user.getPasswordSHA1(), user.getToken(), user.getLoginType().getValue(), user.getSocialToken());
                    }
                })
                .addButton(getString(R.string.no).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                .show();
    }

    /**
     * Password recovery: after confirmation it calls forgotPassword with the stored email
     * directly, without the re-authorization step used by save and delete.
     */
    private void resetPassword() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

        new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getString(R.string.password_recovery))
                .setMessage(getString(R.string.password_recovery_ask) + "\n")
                .addButton(getString(R.string.yes_recover).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.CustomAlertDialogTheme);
                        progressDialog.setTitle(R.string.password_recovery);
                        progressDialog.setMessage(getString(R.string.password_recovery_msg));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        RunnableBlock onSuccess = new RunnableBlock() {
                            @Override
                            public void run(Object... args) {
                                // An OK status ends silently with only the dialog dismissed; a
                                // non-OK status or a response of another shape shows an error
                                // toast first.
                                if (args.length == 1 &&
                                        (args[0] instanceof ForgotPasswordServiceResponse)) {
                                    if (!((ForgotPasswordServiceResponse) args[0]).getStatus().equals(ForgotPasswordServiceResponse.Status.OK)) {
                                        HUDManager.makeToast(activity, R.string.error_returned_forgotpassword_service, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    HUDManager.makeToast(activity, R.string.error_returning_forgotpassword_service, Toast.LENGTH_SHORT).show();
                                }
                                progressDialog.dismiss();
                            }
                        };

                        // Transport failure: dismisses the dialog, then reports that the service
                        // could not be called.
                        RunnableBlock onFailure = new RunnableBlock() {
                            @Override
                            public void run(Object... args) {
                                progressDialog.dismiss();
                                HUDManager.makeToast(activity, R.string.error_calling_forgotpassword_service, Toast.LENGTH_SHORT).show();
                            }
                        };
                        // Uses the email from the record loaded in onCreate, not the text on
                        // screen.
                        RestServices.forgotPassword(onSuccess, onFailure, user.getEmail());
                    }
                })
                .addButton(getString(R.string.no).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                .show();
    }
}
