/*
 * Runs the sign-up and sign-in screen: when the local data source already holds user information
 * it finishes at once with RESULT_OK, otherwise it shows a getting-started panel that switches to
 * a registration form or a login form, plus Google and Facebook sign-in buttons. Every path fills
 * the shared userInformation model. The registration form and both social logins then open
 * PrivacyActivity, and its result drives saveRequest, which calls the register service and, for
 * social users, chains into loginRequest. A successful login stores the model locally, starts the
 * authorize call and finishes the activity. One progressDialog field is shared by all network
 * steps and is created only when null, so chained steps reuse the same dialog.
 */
package com.jalvanor.identikolor.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.services.RestServices;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.response.ForgotPasswordServiceResponse;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.services.response.RegisterServiceResponse;
import com.jalvanor.identikolor.utils.DateUtils;
import com.jalvanor.identikolor.utils.HUDManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppCompatActivity {

    /**
     * Bundle key under which onSaveInstanceState stores the serialized userInformation and
     * onCreate reads it back.
     */
    private final String STATE_STORE = "state_store";
    /**
     * Request code for the Google sign-in intent; onActivityResult routes a result with this code
     * to handleSignInResult.
     */
    private final int RC_SIGN_IN = 89;
    /**
     * Request code used when the registration form opens PrivacyActivity. saveRequest and
     * loginRequest also receive it as a flag for the form path, where the typed password is hashed
     * and no social token is sent.
     */
    private final int PRIVACY_ACCEPT_ACT = 2000;
    /**
     * Request code for PrivacyActivity opened after a social login. saveRequest and loginRequest
     * treat it as the social path, which logs in after registering, using the stored email, login
     * type and social token.
     */
    public static final int PRIVACY_ACCEPT_ACT_FROM_SOCIAL = 2001;

    /**
     * Local store written by saveData once a login succeeds.
     */
    private UserInformationDataSource userInfoDS;
    /**
     * Model shared by every flow: the form, the social callbacks and the service responses all
     * write into it, and it stays null until one of them creates it. It must be set before
     * PrivacyActivity returns, because onActivityResult dereferences it without a check.
     */
    private UserInformation userInformation;

    /**
     * The three panels. The show methods fade one of them in and the other two out, and
     * onBackPressed reads the getting-started panel's visibility.
     */
    private LinearLayout gettingStartedForm;
    private LinearLayout registerForm;
    private LinearLayout loginForm;
    /**
     * Each TextInputLayout wraps the EditText that follows it and displays that field's validation
     * error.
     */
    private TextInputLayout lastNameLayout;
    private EditText lastNameTxt;
    private TextInputLayout firstNameLayout;
    private EditText firstNameTxt;
    private TextInputLayout addressNameLayout;
    private EditText addressTxt;
    private TextInputLayout cityLayout;
    private EditText cityTxt;
    private TextInputLayout zipCodeNameLayout;
    private EditText zipCodeTxt;
    private TextInputLayout stateNameLayout;
    private EditText stateTxt;
    private TextInputLayout emailNameLayout;
    private EditText emailTxt;
    private TextInputLayout passwordNameLayout;
    private EditText passwordTxt;
    private TextInputLayout repeatPasswordNameLayout;
    private EditText repeatPasswordTxt;

    /**
     * Login panel fields; forgotPassword also reads the email typed here.
     */
    private TextInputLayout loginEmailNameLayout;
    private EditText loginEmailTxt;
    private TextInputLayout loginPasswordNameLayout;
    private EditText loginPasswordTxt;

    /**
     * Social sign-in buttons; bindView hides the first one.
     */
    private Button loginButtonWechat;
    private SignInButton loginButtonGoogle;
    private LoginButton loginButtonFacebook;
    /**
     * Facebook SDK callback router. onActivityResult forwards any result with an unrecognized
     * request code to it, and that is how the Facebook button's callback gets invoked.
     */
    private CallbackManager callbackManager;

    /**
     * Single blocking spinner for every network step. It is created only when null and set back to
     * null after dismissal, so a step that starts while another step's dialog is up reuses that
     * dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Google client built in onCreate; the Google button in bindView launches its sign-in intent.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Static handoff slot. When some code stores a user here, onResume takes it, clears the slot
     * and sends it straight to saveRequest on the social path.
     */
    public static UserInformation weChatUser;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If stored user information already exists, the activity finishes immediately through
        // returnToMainActivity and never sets a layout, so none of the view fields are bound in
        // that case.
        UserInformationDataSource datasource = new UserInformationDataSource(this);
        if (datasource.isInformazionsPresent()){
            returnToMainActivity();
        } else {

            // set the login layout
            setContentView(R.layout.launcher);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            setTitle(R.string.action_register);

            // A second data source instance is kept in a field for saveData; the local one above
            // is used only for the presence check.
            userInfoDS = new UserInformationDataSource(this);
            // After a configuration change, the model saved by onSaveInstanceState is restored
            // here, before bindView runs, so bindView can refill the registration form from it.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(STATE_STORE)) {
                    // get returns the stored Serializable; the cast relies on onSaveInstanceState
                    // having put a UserInformation under this key.
                    userInformation = (UserInformation) savedInstanceState.get(STATE_STORE);
                }
            }

            // requestIdToken makes the signed-in account carry an ID token for this server client
            // id. handleSignInResult sends that token as the social token.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .requestEmail()
                    .requestIdToken(getString(R.string.google_server_client_id))
                    .build();


            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

            // Must exist before bindView, which registers the Facebook callback with it.
            callbackManager = CallbackManager.Factory.create();

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null)
                accessToken.isExpired();

            // Runs last, so userInformation has already been restored when bindView fills the
            // form.
            bindView();

        }
    }


    /**
     * Bind the registration form view.
     */
    private void bindView() {

        // set the elements in the view
        gettingStartedForm = findViewById(R.id.gettingstarted_form);
        registerForm = findViewById(R.id.register_form);
        loginForm = findViewById(R.id.login_form);

        lastNameLayout = findViewById(R.id.last_name_layout);
        lastNameTxt = findViewById(R.id.last_name);
        firstNameLayout = findViewById(R.id.first_name_layout);
        firstNameTxt = findViewById(R.id.first_name);
        addressNameLayout = findViewById(R.id.address_layout);
        addressTxt = findViewById(R.id.address);
        cityLayout = findViewById(R.id.city_layout);
        cityTxt = findViewById(R.id.city);
        zipCodeNameLayout = findViewById(R.id.zipcode_layout);
        zipCodeTxt = findViewById(R.id.zipcode);
        stateNameLayout = findViewById(R.id.state_layout);
        stateTxt = findViewById(R.id.state);
        emailNameLayout = findViewById(R.id.email_layout);
        emailTxt = findViewById(R.id.email);
        passwordNameLayout = findViewById(R.id.password_layout);
        passwordTxt = findViewById(R.id.password);
        repeatPasswordNameLayout = findViewById(R.id.repeat_password_layout);
        repeatPasswordTxt = findViewById(R.id.repeat_password);

        loginEmailNameLayout = findViewById(R.id.login_email_layout);
        loginEmailTxt = findViewById(R.id.login_email);
        loginPasswordNameLayout = findViewById(R.id.login_password_layout);
        loginPasswordTxt = findViewById(R.id.login_password);

        /**
         * Go to register form
         */
        Button showRegisterFormBtn = findViewById(R.id.show_register_form);
        // The two panel buttons only swap panels; all validation happens in save, login and
        // forgotPassword.
        showRegisterFormBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegisterForm();
            }
        });

        /**
         * Go to login form
         */
        Button showLoginFormBtn = findViewById(R.id.show_login_form);
        showLoginFormBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginForm();
            }
        });

        /**
         * Bind the SAVE button
         */
        Button saveBtn = findViewById(R.id.save_button);
        // save validates the registration form and, if it passes, opens PrivacyActivity. The
        // registration itself is sent only after that screen returns RESULT_OK.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        /**
         * Bind the LOGIN button
         */
        Button loginBtn = findViewById(R.id.login_button);
        // login validates the login panel and calls loginRequest directly, with no privacy screen
        // in between.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        /**
         * Bind the Forgot password link
         */
        Button forgotPasswordLink = findViewById(R.id.forgot_password);
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });

        // SOCIAL BUTTONS
        showGettingStartedForm();

        // The WeChat button is found but hidden; only the Google and Facebook buttons are shown.
        loginButtonWechat = findViewById(R.id.login_button_wechat);
        loginButtonWechat.setVisibility(View.GONE);

        loginButtonGoogle = findViewById(R.id.login_button_google);
        // SIZE_WIDE makes the Google button show its full text label.
        loginButtonGoogle.setSize(SignInButton.SIZE_WIDE);
        loginButtonGoogle.setVisibility(View.VISIBLE);
        loginButtonGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in screen returns through onActivityResult with RC_SIGN_IN.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        loginButtonFacebook = findViewById(R.id.login_button_facebook);
        loginButtonFacebook.setVisibility(View.VISIBLE);
        // Permissions requested at Facebook login. The graph request below asks for email,
        // location and hometown, which depend on these permissions.
        loginButtonFacebook.setReadPermissions("email", "user_location", "user_hometown");
        // This callback is reached only because onActivityResult passes unmatched request codes to
        // callbackManager.
        loginButtonFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                Log.d("EURO_FORM_APP", "]]]]]]]]]]]]]]]onSuccess]]]]]]]]]]]]]]]");
                GraphRequest request;
                // Asks the Graph API for the current user's profile with the token just granted.
                // The fields are attached to the request below, before it is executed.
                request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                try {

                                    // getString and getJSONObject throw JSONException when a key
                                    // is absent, for example when the user declined the email
                                    // permission. The catch below only prints the exception, so in
                                    // that case the block is never built and PrivacyActivity is
                                    // not opened.
                                    final String email = object.getString("email");
                                    final String name = object.getString("first_name");
                                    final String surname = object.getString("last_name");

                                    // The picture field was requested as
                                    // picture.width(120).height(120), so its URL is nested as
                                    // picture.data.url.
                                    JSONObject picturefacebook = object.getJSONObject("picture");
                                    JSONObject pictureUrl = picturefacebook.getJSONObject("data");

                                    String pictUrl = pictureUrl.getString("url");

                                    // Runs on the UI thread from the download task's
                                    // onPostExecute, after the picture download has finished or
                                    // failed.
                                    RunnableBlock block = new RunnableBlock() {
                                        @Override
                                        public void run(Object... parameters) {

                                            // Creates the model only when none exists, so values
                                            // restored from saved state are kept unless they are
                                            // overwritten below.
                                            if (userInformation == null) {
                                                userInformation = new UserInformation();
                                            }
                                            userInformation.setLastName(surname);
                                            userInformation.setFirstName(name);
                                            // The task always passes one argument, and it is null
                                            // when the download failed. instanceof is false for
                                            // null, so in that case the picture is simply left
                                            // unset.
                                            if (parameters.length == 1 && parameters[0] instanceof Bitmap) {
                                                Bitmap bitmap = (Bitmap) parameters[0];
                                                userInformation.setPicture(bitmap);
                                            }

                                            // The Facebook access token becomes the social token
                                            // that is later sent to the register, login and
                                            // authorize calls.
                                            userInformation.setSocialToken(loginResult.getAccessToken().getToken());

                                            userInformation.setEmail(email);

                                            userInformation.setConsumerUser(true);

                                            userInformation.setLoginType(UserInformation.LoginType.LOGIN_TYPE_FACEBOOK);

                                            // Privacy consent comes next; onActivityResult
                                            // continues with saveRequest under
                                            // PRIVACY_ACCEPT_ACT_FROM_SOCIAL.
                                            Intent results = new Intent(Launcher.this, PrivacyActivity.class);
                                            Launcher.this.startActivityForResult(results, PRIVACY_ACCEPT_ACT_FROM_SOCIAL);
                                        }
                                    };

                                    // params[0] is the picture URL and params[1] is the square
                                    // side in pixels, passed as a decimal string that
                                    // doInBackground parses; 120 matches the requested picture
                                    // size.
                                    DownloadImageTaskWithBlock dowaload = new DownloadImageTaskWithBlock(block);
                                    String[] params = new String[2];
                                    params[0] = pictUrl;
                                    params[1] = "120";
                                    // execute runs doInBackground on a background thread, and the
                                    // block runs when it completes.
                                    dowaload.execute(params);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Field list for the me request. onCompleted reads first_name, last_name, email
                // and picture; the other fields are requested but not read here.
                parameters.putString("fields", "id,name,first_name,last_name,email,picture.width(120).height(120),location,hometown");
                request.setParameters(parameters);
                // executeAsync returns at once, so the dialog below appears while the request is
                // still running and onCompleted is invoked later.
                request.executeAsync();

                // Created only if no dialog exists; saveRequest later finds this one non-null and
                // reuses it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Launcher.this, R.style.CustomAlertDialogTheme);
                    progressDialog.setTitle(R.string.action_register);
                    progressDialog.setMessage(getString(R.string.registering_user));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onCancel() {

                // Cancel and error only close the dialog and leave the user on the current panel.
                // The null and isShowing check is needed because no dialog exists unless some step
                // created one.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });


        // if the information are present fill the form
        if (userInformation != null) {
            // Refills the registration form from the model restored in onCreate. The
            // repeat-password field is not refilled.
            lastNameTxt.setText(userInformation.getLastName());
            firstNameTxt.setText(userInformation.getFirstName());
            addressTxt.setText(userInformation.getStreetAddress());
            cityTxt.setText(userInformation.getCity());
            zipCodeTxt.setText(userInformation.getZipCode());
            stateTxt.setText(userInformation.getState());
            emailTxt.setText(userInformation.getEmail());
            passwordTxt.setText(userInformation.getPassword());
        }
    }

    @Override
    public void onBackPressed() {

        // Back leaves the activity only from the getting-started panel; from the register or login
        // panel it returns to getting-started. The check reads visibility, which the show methods
        // change only when their 300 ms animation ends.
        if (gettingStartedForm.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            showGettingStartedForm();
        }
    }

    /**
     * Show Getting started form
     */
    private void showGettingStartedForm() {

        // Each panel's alpha animates over 300 ms, and its visibility is set only in
        // onAnimationEnd. A panel being hidden therefore becomes GONE, and the panel being shown
        // becomes VISIBLE, only when the fade completes.
        registerForm.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                registerForm.setVisibility(View.GONE);
            }
        });
        loginForm.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                loginForm.setVisibility(View.GONE);
            }
        });
        gettingStartedForm.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                gettingStartedForm.setVisibility(View.VISIBLE);
                // The getting-started panel shows an empty title; the register and login panels
                // set their own titles the same way.
                setTitle("");
            }
        });
    }

    /**
     * Show the registration Form
     */
    private void showRegisterForm() {

        // Same three-way fade as showGettingStartedForm, here ending with the register panel
        // VISIBLE and the title set to the register label.
        registerForm.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                registerForm.setVisibility(View.VISIBLE);
            }
        });
        loginForm.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                loginForm.setVisibility(View.GONE);
            }
        });
        gettingStartedForm.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                gettingStartedForm.setVisibility(View.GONE);
                setTitle(R.string.action_register);
            }
        });

    }

    /**
     * Show the login form
     */
    private void showLoginForm() {

        // Mirror of showRegisterForm for the login panel, with the login title.
        registerForm.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                registerForm.setVisibility(View.GONE);
            }
        });
        loginForm.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                loginForm.setVisibility(View.VISIBLE);
            }
        });
        gettingStartedForm.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                gettingStartedForm.setVisibility(View.GONE);
                setTitle(R.string.login);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both privacy request codes share this path. The request code is passed on so saveRequest
        // knows whether the flow came from the form or from a social login.
        if (requestCode == PRIVACY_ACCEPT_ACT || requestCode == PRIVACY_ACCEPT_ACT_FROM_SOCIAL) {
            if (resultCode == RESULT_OK) {
                // PrivacyActivity reports its two consent choices as boolean extras, and
                // getBoolean returns false for a missing key. userInformation is non-null here
                // because every path that opens PrivacyActivity creates it first.
                userInformation.setMarketingAccept(data.getExtras().getBoolean("marketing"));
                userInformation.setProfilingAccept(data.getExtras().getBoolean("profiling"));
                saveRequest(requestCode);
            } else {
                // errore accettare disclamer privacy
                final CFAlertDialog.Builder builder =
                        new CFAlertDialog.Builder(Launcher.this, R.style.CFAlertDialog_custom)
                                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                .setTitle(getString(R.string.privacy))
                                .setMessage(getString(R.string.privacy_confirm) + "\n")
                                .addButton(getString(R.string.confirm_label).toUpperCase(), ContextCompat.getColor(Launcher.this, R.color.colorAccentDark), ContextCompat.getColor(Launcher.this, R.color.colorNeutralLight),
                                        CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setBackgroundColor(ContextCompat.getColor(Launcher.this, R.color.dialogBackground));

                // Any non-OK result, including the user backing out of PrivacyActivity, shows a
                // privacy bottom sheet. Its single confirm button only dismisses it, and no
                // registration is sent.
                builder.show();
            }

        } else
        if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent wraps the result in a completed Task; a failure
            // surfaces as ApiException from getResult in handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // Any other request code, including the one used by the Facebook login button, goes to
            // the Facebook callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Copies the Google account into the model and clears the address and phone fields. It then
     * opens PrivacyActivity, first downloading the profile photo when the account has one.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in failed or was cancelled. The catch below only logs
            // the status code, so the user stays on the current screen.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (userInformation == null) {
                userInformation = new UserInformation();
            }

            userInformation.setLastName(account.getFamilyName());
            userInformation.setFirstName(account.getGivenName());
            userInformation.setStreetAddress(null);
            userInformation.setCity(null);
            userInformation.setZipCode(null);
            userInformation.setState(null);
            userInformation.setPhone(null);
            userInformation.setEmail(account.getEmail());
            userInformation.setConsumerUser(true);
            userInformation.setLoginType(UserInformation.LoginType.LOGIN_TYPE_GOOGLE);
            // The ID token is present because the options built in onCreate requested it. It
            // becomes the social token sent with the register and login calls.
            userInformation.setSocialToken(account.getIdToken());

            RunnableBlock block = new RunnableBlock() {
                @Override
                public void run(Object... parameters) {
                    // Called with one argument from the download task, or with none from the else
                    // branch below. The picture is left unset both when there is no photo and when
                    // the download failed.
                    if (parameters.length == 1 && parameters[0] instanceof Bitmap) {

                        Bitmap bitmap = (Bitmap) parameters[0];
                        userInformation.setPicture(bitmap);
                    }

                    Intent results = new Intent(Launcher.this, PrivacyActivity.class);
                    Launcher.this.startActivityForResult(results, PRIVACY_ACCEPT_ACT_FROM_SOCIAL);
                }
            };

            // getPhotoUrl is null when the account has no profile photo; the block then runs at
            // once on this thread.
            if (account.getPhotoUrl() != null) {

                DownloadImageTaskWithBlock dowaload = new DownloadImageTaskWithBlock(block);
                String[] params = new String[2];
                params[0] = account.getPhotoUrl().toString();
                // Google photos are scaled to 200 by 200 pixels, Facebook ones to 120 by 120.
                params[1] = "200";
                dowaload.execute(params);
            } else {
                block.run();
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("identikolor", "signInResult:failed code=" + e.getStatusCode());
            e.printStackTrace();
        }
    }


    /**
     * Validate the login form and call the login service
     */
    protected void login() {

        // Every rule is checked, so all failing fields show an error at once. A later check on the
        // same layout replaces an earlier message; for example, an empty email fails the required
        // check and then the pattern check, so the user sees invalid_email_msg.
        boolean errors = false;
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and then the keyboard is left alone.
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        //Validation!
        if (loginEmailTxt.getText().toString().isEmpty()) {
            loginEmailNameLayout.setErrorEnabled(true);
            loginEmailNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        if (loginPasswordTxt.getText().toString().isEmpty()) {
            loginPasswordNameLayout.setErrorEnabled(true);
            loginPasswordNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        // Is a valid email?
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(loginEmailTxt.getText().toString()).matches()) {
            loginEmailNameLayout.setErrorEnabled(true);
            loginEmailNameLayout.setError(getString(R.string.invalid_email_msg));
            errors = true;
        }

        // Is a valid password?
        if (loginPasswordTxt.getText().toString().length() < 8) {
            // The minimum length is 8 characters; a non-empty 7-character password still fails
            // here.
            loginPasswordNameLayout.setErrorEnabled(true);
            loginPasswordNameLayout.setError(getString(R.string.invalid_password_msg));
            errors = true;
        }

        if (!errors) {
            // With this code, loginRequest takes the password from loginPasswordTxt and hashes it
            // before sending.
            loginRequest(PRIVACY_ACCEPT_ACT);
        }

    }

    /**
     * Save information
     */
    protected void save() {

        boolean errors = false;
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        // reset errors
        lastNameLayout.setErrorEnabled(false);
        // Clears every earlier message first, so a field that has been fixed since the last
        // attempt no longer shows its error.
        lastNameLayout.setError(null);
        firstNameLayout.setErrorEnabled(false);
        firstNameLayout.setError(null);
        addressNameLayout.setErrorEnabled(false);
        addressNameLayout.setError(null);
        cityLayout.setErrorEnabled(false);
        cityLayout.setError(null);
        zipCodeNameLayout.setErrorEnabled(false);
        zipCodeNameLayout.setError(null);
        stateNameLayout.setErrorEnabled(false);
        stateNameLayout.setError(null);
        emailNameLayout.setErrorEnabled(false);
        emailNameLayout.setError(null);
        passwordNameLayout.setErrorEnabled(false);
        passwordNameLayout.setError(null);
        repeatPasswordNameLayout.setErrorEnabled(false);
        repeatPasswordNameLayout.setError(null);

        //Validation!
        if (lastNameTxt.getText().toString().isEmpty()) {
            lastNameLayout.setErrorEnabled(true);
            lastNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }
        
        if (firstNameTxt.getText().toString().isEmpty()) {
            firstNameLayout.setErrorEnabled(true);
            firstNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        if (addressTxt.getText().toString().isEmpty()) {
            addressNameLayout.setErrorEnabled(true);
            addressNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        if (cityTxt.getText().toString().isEmpty()) {
            cityLayout.setErrorEnabled(true);
            cityLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        if (zipCodeTxt.getText().toString().isEmpty()) {
            zipCodeNameLayout.setErrorEnabled(true);
            zipCodeNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        // Zip codes shorter than 5 characters fail. An empty zip fails both this check and the one
        // above, and ends up showing invalid_zipcode_msg because it is set last.
        if (zipCodeTxt.getText().toString().length() < 5) {
            zipCodeNameLayout.setErrorEnabled(true);
            zipCodeNameLayout.setError(getString(R.string.invalid_zipcode_msg));
            errors = true;
        }

        if (stateTxt.getText().toString().isEmpty()) {
            stateNameLayout.setErrorEnabled(true);
            stateNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        // The state must be exactly 2 characters: a 2-letter value passes, while a 3-letter value
        // fails. An empty field fails both checks and shows invalid_state_msg because it is set
        // last.
        if (stateTxt.getText().toString().length() != 2) {
            stateNameLayout.setErrorEnabled(true);
            stateNameLayout.setError(getString(R.string.invalid_state_msg));
            errors = true;
        }

        if (emailTxt.getText().toString().isEmpty()) {
            emailNameLayout.setErrorEnabled(true);
            emailNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        if (passwordTxt.getText().toString().isEmpty()) {
            passwordNameLayout.setErrorEnabled(true);
            passwordNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }

        // Is a valid email?
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailTxt.getText().toString()).matches()) {
            emailNameLayout.setErrorEnabled(true);
            emailNameLayout.setError(getString(R.string.invalid_email_msg));
            errors = true;
        }

        // Is a valid password?
        if (passwordTxt.getText().toString().length() < 8) {
            passwordNameLayout.setErrorEnabled(true);
            passwordNameLayout.setError(getString(R.string.invalid_password_msg));
            errors = true;
        }

        // The repeat value is correct?
        if (!passwordTxt.getText().toString().equals(repeatPasswordTxt.getText().toString())) {
            // A mismatch marks both password fields and overwrites any length message already on
            // the first one.
            repeatPasswordNameLayout.setErrorEnabled(true);
            passwordNameLayout.setErrorEnabled(true);
            repeatPasswordNameLayout.setError(getString(R.string.invalid_password_repeat_msg));
            passwordNameLayout.setError(getString(R.string.invalid_password_repeat_msg));
            errors = true;
        }

        // The model is updated only after validation passes; the registration request itself waits
        // for PrivacyActivity's result.
        if (!errors) {
            updateModel();
            Intent results = new Intent(this, PrivacyActivity.class);
            startActivityForResult(results, PRIVACY_ACCEPT_ACT);
        }

    }

    /**
     * Update the model
     */
    protected void updateModel() {
        // Copies the registration form into the model, tags it as a registration login and keeps
        // the plain password, which saveRequest hashes. Fields not on the form, such as the
        // picture or the social token, keep their previous values.
        if (userInformation == null) {
            userInformation = new UserInformation();
        }

        userInformation.setLastName(lastNameTxt.getText().toString());
        userInformation.setFirstName(firstNameTxt.getText().toString());
        userInformation.setStreetAddress(addressTxt.getText().toString());
        userInformation.setCity(cityTxt.getText().toString());
        userInformation.setZipCode(zipCodeTxt.getText().toString());
        userInformation.setState(stateTxt.getText().toString());
        userInformation.setEmail(emailTxt.getText().toString());
        userInformation.setLoginType(UserInformation.LoginType.LOGIN_TYPE_REGISTRATION);
        userInformation.setPassword(passwordTxt.getText().toString());
    }

    /**
     * Save data in the database
     */
    protected void saveData() {

        // Persists the model through the data source. loginRequest calls this after a successful
        // login, before the authorize call.
        userInfoDS.create(userInformation);
    }

    /**
     * Raise the forgotten password request
     */
    private void forgotPassword() {

        // Only a non-empty email is required here. Unlike in login, the email format is not
        // checked before the confirmation dialog appears.
        boolean errors = false;
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        if (loginEmailTxt.getText().toString().isEmpty()) {
            loginEmailNameLayout.setErrorEnabled(true);
            loginEmailNameLayout.setError(getString(R.string.required_field_msg));
            errors = true;
        }


        if (!errors) {

            // Asks for confirmation first. Only the yes button starts the request; the no button
            // just closes the dialog.
            final CFAlertDialog.Builder builder =
                    new CFAlertDialog.Builder(this, R.style.CFAlertDialog_custom)
                            .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                            .setTitle(getString(R.string.password_recovery))
                            .setMessage(getString(R.string.password_recovery_ask) + "\n")
                            .addButton(getString(R.string.yes_recover).toUpperCase(), ContextCompat.getColor(this, R.color.colorAccentDark), ContextCompat.getColor(this, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Reuses an existing dialog if there is one. Both
                                            // result blocks below dismiss it and clear the field.
                                            if (progressDialog == null) {
                                                progressDialog = new ProgressDialog(Launcher.this, R.style.CustomAlertDialogTheme);
                                                progressDialog.setTitle(R.string.password_recovery);
                                                progressDialog.setMessage(getString(R.string.password_recovery_msg));
                                                progressDialog.setIndeterminate(true);
                                                progressDialog.setCancelable(false);
                                                progressDialog.show();
                                            }

                                            RunnableBlock successBlock = new RunnableBlock() {
                                                @Override
                                                public void run(Object... parameters) {

                                                    // A status other than OK shows the service error
                                                    // toast, and an unexpected argument shows a
                                                    // different toast. An OK status shows nothing and
                                                    // only closes the dialog.
                                                    if (parameters.length == 1 && parameters[0] instanceof ForgotPasswordServiceResponse) {

                                                        ForgotPasswordServiceResponse serviceResponse = (ForgotPasswordServiceResponse) parameters[0];
                                                        if (!serviceResponse.getStatus().equals(ForgotPasswordServiceResponse.Status.OK)) {
                                                            HUDManager.makeToast(Launcher.this, R.string.error_returned_forgotpassword_service, Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        HUDManager.makeToast(Launcher.this, R.string.error_returning_forgotpassword_service, Toast.LENGTH_SHORT).show();
                                                    }

                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                            };

                                            RunnableBlock errorBlock = new RunnableBlock() {
                                                @Override
                                                public void run(Object... parameters) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                    HUDManager.makeToast(Launcher.this, R.string.error_calling_forgotpassword_service, Toast.LENGTH_SHORT).show();
                                                }
                                            };

                                            // Sends the email as it is currently typed in the
                                            // login panel; one of the two blocks runs when the
                                            // call ends.
                                            RestServices.forgotPassword(successBlock, errorBlock, loginEmailTxt.getText().toString());
                                        }
                                    }).addButton(getString(R.string.no).toUpperCase(), ContextCompat.getColor(this, R.color.colorAccentDark), ContextCompat.getColor(this, R.color.colorNeutralLight),
                            CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setBackgroundColor(ContextCompat.getColor(this, R.color.dialogBackground));

            builder.show();
        }
    }

    /**
     * Save the request
     */
    protected void saveRequest(final int requestCode) {

        // On the social path the dialog created in the Facebook callback may still be showing; it
        // is reused instead of a second one being stacked on top.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.CustomAlertDialogTheme);
            progressDialog.setTitle(R.string.action_register);
            progressDialog.setMessage(getString(R.string.registering_user));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        RunnableBlock successBlock = new RunnableBlock() {
            @Override
            public void run(Object... parameters) {

                // The register call reports back with a single RegisterServiceResponse; any other
                // argument is treated as an unreadable reply.
                if (parameters.length == 1 && parameters[0] instanceof RegisterServiceResponse) {

                    RegisterServiceResponse response = (RegisterServiceResponse) parameters[0];
                    if (response.getStatus().equals(RegisterServiceResponse.Status.OK)) {

                        // Form registrations end here: a toast is shown and the activity finishes
                        // with RESULT_OK, with no local save and no login call.
                        if (requestCode == PRIVACY_ACCEPT_ACT) {
                            HUDManager.makeToast(Launcher.this, R.string.registration_done, Toast.LENGTH_SHORT).show();
                            returnToMainActivity();
                        }

                        // Social registrations go on to log in with the social token. loginRequest
                        // finds the current, still non-null dialog and reuses it, and the lines
                        // below then dismiss and clear it. For that reason the login success block
                        // checks for null before dismissing.
                        if (requestCode == PRIVACY_ACCEPT_ACT_FROM_SOCIAL) {
                            loginRequest(PRIVACY_ACCEPT_ACT_FROM_SOCIAL);
                        }
                    } else {
                        // A failure reported by the service shows the error text carried in the
                        // response.
                        HUDManager.makeToast(Launcher.this, getString(R.string.error_label) + ": " + response.getError(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    HUDManager.makeToast(Launcher.this, R.string.error_returning_register_service, Toast.LENGTH_SHORT).show();
                }

                progressDialog.dismiss();
                progressDialog = null;
            }
        };

        RunnableBlock errorBlock = new RunnableBlock() {
            @Override
            public void run(Object... parameters) {
                progressDialog.dismiss();
                progressDialog = null;
                HUDManager.makeToast(Launcher.this, R.string.error_calling_register_service, Toast.LENGTH_SHORT).show();
            }
        };

        // Skipped when no plain password is set, as with models built only by the social
        // callbacks; in that case the existing passwordSHA1 value, possibly null, is sent as is.
        if (userInformation.getPassword() != null) {
            MessageDigest md;
            try {
                // SHA-1 over the password's UTF-8 bytes, stored as the 40 lowercase hex characters
                // produced by byteArrayToString. Any exception is only printed, and passwordSHA1
                // then keeps its previous value.
                md = MessageDigest.getInstance("SHA-1");
                md.update(userInformation.getPassword().getBytes("UTF-8")); // Change this to UTF-16 if needed
                byte[] digest = md.digest();
                String result = byteArrayToString(digest);
                userInformation.setPasswordSHA1(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sends the whole model, including the consent flags from PrivacyActivity and the numeric
        // login type from getValue; the blocks above handle the reply.
        RestServices.register(successBlock,
                errorBlock,
                "http://",
                userInformation.getFirstName(),
                userInformation.getLastName(),
                userInformation.getStreetAddress(),
                userInformation.getCity(),
                userInformation.getZipCode(),
                userInformation.getState(),
                userInformation.getEmail(),
                userInformation.getPasswordSHA1(),
                userInformation.isMarketingAccept(),
                userInformation.isProfilingAccept(),
                userInformation.getLoginType().getValue(),
                userInformation.getSocialToken());

    }

    /**
     * Call the login service
     */
    protected void loginRequest(int requestCode) {

        // Reuses the dialog when saveRequest or another step already has one up; otherwise a login
        // spinner is shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.CustomAlertDialogTheme);
            progressDialog.setTitle(R.string.login);
            progressDialog.setMessage(getString(R.string.signing_user));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        RunnableBlock successBlock = new RunnableBlock() {
            @Override
            public void run(Object... parameters) {

                if (parameters.length == 1 && parameters[0] instanceof LoginServiceResponse) {

                    LoginServiceResponse response = (LoginServiceResponse) parameters[0];
                    if (response.getStatus().equals(LoginServiceResponse.Status.OK)) {

                        // On the social path the existing model is kept, so the social token and
                        // consent flags survive. When no model exists yet, the user from the
                        // response becomes the model. Either way, readDataFromLoginResponse then
                        // copies the response data into it.
                        if (userInformation == null)
                            userInformation = response.getUser();
                        userInformation.readDataFromLoginResponse(response);
                        // For a form login the password is taken from the login panel and hashed
                        // the same way as in saveRequest, so the stored model holds both the plain
                        // and the hashed form.
                        if (requestCode == PRIVACY_ACCEPT_ACT) {
                            // aggiorna dati
                            userInformation.setPassword(loginPasswordTxt.getText().toString());

                            MessageDigest md;
                            try {
                                md = MessageDigest.getInstance("SHA-1");
                                md.update(userInformation.getPassword().getBytes("UTF-8")); // Change this to UTF-16 if needed
                                byte[] digest = md.digest();
                                String result = byteArrayToString(digest);
                                userInformation.setPasswordSHA1(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        // Saved locally before the follow-up calls, so the stored record exists
                        // whatever those calls return.
                        saveData();

                        //authorize!
                        RunnableBlock successBlock = new RunnableBlock() {
                            @Override
                            public void run(Object... parameters) {

                                // chiamata a loga authorize service
                                if (parameters.length == 1 && parameters[0] instanceof LoginServiceResponse) {

                                    // When authorizeService returns an OK LoginServiceResponse,
                                    // the access-log call below is made. Its own success and error
                                    // blocks do nothing, and a non-OK status or any other argument
                                    // is ignored.
                                    LoginServiceResponse response = (LoginServiceResponse) parameters[0];
                                    if (response.getStatus().equals(LoginServiceResponse.Status.OK)) {

                                        RunnableBlock successBlock = new RunnableBlock() {
                                            @Override
                                            public void run(Object... parameters) {
                                                // ok
                                            }
                                        };

                                        RunnableBlock errorBlock = new RunnableBlock() {
                                            @Override
                                            public void run(Object... parameters) {
                                                // nessun gestione
                                            }
                                        };

                                        // Local wall-clock time in the default time zone, sent
                                        // alongside the UTC milliseconds and the zone name from
                                        // DateUtils.
                                        String myCurrentDateTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

                                        // The access log carries the session token read from the
                                        // login response.
                                        RestServices.logAccess(successBlock,
                                                errorBlock,
                                                userInformation.getToken(),
                                                DateUtils.getCurrentUTCTimeMillisAsString(),
                                                DateUtils.getLocalTimeZone(),
                                                myCurrentDateTimeStr);
                                    }

                                }
                            }
                        };

                        // Failures of the authorize call are not acted on.
                        RunnableBlock errorBlock = new RunnableBlock() {
                            @Override
                            public void run(Object... parameters) {
                                // nessuna gestione
                            }
                        };

                        // Uses the token from the login response. returnToMainActivity is called
                        // right after this call is made, without waiting for the authorize or
                        // access-log results.
                        RestServices.authorizeService(successBlock,
                                errorBlock,
                                userInformation.getEmail(),
                                userInformation.getPasswordSHA1(),
                                userInformation.getToken(),
                                userInformation.getLoginType().getValue(),
                                userInformation.getSocialToken());

                        returnToMainActivity();
                    } else {
                         // The service's generic error text is shown as the
                         // wrong-email-or-password message; any other error text is shown as it
                         // is.
                         if (response.getError().equals("Errore generico")) {
                            HUDManager.makeToast(Launcher.this, getString(R.string.user_password_error), Toast.LENGTH_SHORT).show();
                        } else {
                            HUDManager.makeToast(Launcher.this, getString(R.string.error_label) + ": " + response.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Any argument that is not a LoginServiceResponse gets the returning-service
                    // error toast.
                    HUDManager.makeToast(Launcher.this, R.string.error_returning_login_service, Toast.LENGTH_SHORT).show();
                }

                // Checked for null because the saveRequest step that started this login may
                // already have dismissed and cleared the dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }
        };

        RunnableBlock errorBlock = new RunnableBlock() {
            @Override
            public void run(Object... parameters) {
                // Runs when the login call itself fails; it closes the dialog and shows the
                // calling-service error.
                progressDialog.dismiss();
                progressDialog = null;
                HUDManager.makeToast(Launcher.this, R.string.error_calling_login_service, Toast.LENGTH_SHORT).show();
            }
        };

        // Form login: sends the email and the hashed password from the login panel, with a null
        // token, login type 0 and no social token. pw stays null if hashing throws.
        if (requestCode == PRIVACY_ACCEPT_ACT) {

            MessageDigest md;
            String pw= null;
            try {
                md = MessageDigest.getInstance("SHA-1");
                md.update(loginPasswordTxt.getText().toString().getBytes("UTF-8")); // Change this to UTF-16 if needed
                byte[] digest = md.digest();
                pw = byteArrayToString(digest);
            } catch (Exception e) {
                e.printStackTrace();
            }

        RestServices.bonjour(successBlock, errorBlock,
                loginEmailTxt.getText().toString(),
                pw,
                null,
                0,
                null);

        } else if (requestCode == PRIVACY_ACCEPT_ACT_FROM_SOCIAL) {
            // Social login: sends the model's email and passwordSHA1, which may be null for a
            // social user, together with the login type value and the social token.
            RestServices.bonjour(successBlock,
                    errorBlock,
                    userInformation.getEmail(),
                    userInformation.getPasswordSHA1(),
                    null,
                    userInformation.getLoginType().getValue(),
                    userInformation.getSocialToken());

        }
    }

    /**
     * Convert a byte array to its lowercase hex representation.
     */
    public static String byteArrayToString(byte[] data) {
        // Each byte becomes two lowercase hex digits, and %x formats a negative byte as its
        // unsigned value. For example, bytes 0x0A and 0xFF give 0aff, and a 20-byte SHA-1 digest
        // gives 40 characters.
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format(Locale.getDefault(), "%02x", b));
        return sb.toString();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the form fields into the model before it is stored, so a recreated activity
        // refills the form with what was typed. This also creates the model if none existed and
        // sets its login type to registration.
        updateModel();
        outState.putSerializable(STATE_STORE, userInformation);
        super.onSaveInstanceState(outState);
    }

    protected void returnToMainActivity() {
        // The caller receives RESULT_OK with an empty intent. Both the early exit in onCreate and
        // the success paths end here.
        setResult(RESULT_OK, new Intent());
        finish();
    }


    /**
     * Requests WRITE_EXTERNAL_STORAGE under request code 1, and only when it is not already
     * granted; the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermission() {
        //check if save permission is granted
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    1
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array means the request was interrupted. It is treated like an
                // explicit denial, and both show the toast.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,
                            "Please give me storage permission!",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the static handoff once: the user is taken and the slot is cleared, so a later
        // resume does not send it again. The user goes straight to the register call on the social
        // path without opening PrivacyActivity, so the consent flags are whatever the object
        // already holds.
        if (Launcher.weChatUser != null) {
            userInformation = weChatUser;
            weChatUser = null;
            saveRequest(Launcher.PRIVACY_ACCEPT_ACT_FROM_SOCIAL);
        }
    }


    /**
     * Downloads one image off the UI thread and passes the resulting Bitmap, or null on failure,
     * to a RunnableBlock on the UI thread.
     */
    public class DownloadImageTaskWithBlock extends AsyncTask<String, Void, Bitmap> {

        RunnableBlock block;

        /**
         * The block is held until onPostExecute. As with any AsyncTask, each instance can be
         * executed only once.
         */
        public DownloadImageTaskWithBlock(RunnableBlock block) {
            this.block = block;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // params[0] is the absolute image URL, and url.openStream below fetches it.
            String stringURL = params[0];
            // Side length in pixels as a decimal string, for example 120 or 200. It is parsed
            // outside the try block, so a non-numeric value is not caught by the handler below.
            int side = Integer.parseInt(params[1]);

            Bitmap bmp = null;
            try {
                // download the image and scale it to a side x side square
                URL url = new URL(stringURL);
                InputStream in = url.openStream();
                // decodeStream returns null for data it cannot decode. createScaledBitmap then
                // throws, the catch logs the exception and bmp stays null.
                Bitmap decodedBitmap = BitmapFactory.decodeStream(in);
                // Scales to a square without keeping the aspect ratio and without filtering; for
                // example, a 240 by 180 image with side 120 becomes 120 by 120.
                bmp = Bitmap.createScaledBitmap(decodedBitmap, side, side, false);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Runs on the UI thread, so the block can start activities. It always receives exactly
            // one argument, which may be null.
            block.run(result);
        }

    }

}
