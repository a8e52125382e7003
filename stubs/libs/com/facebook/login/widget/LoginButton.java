/*
 * Stand-in for the Facebook SDK's login button (com.facebook.login.widget.LoginButton). A tap
 * starts FacebookActivity for a result from the hosting activity (request code
 * FacebookActivity.REQUEST_CODE) asking for the read permissions; the activity's
 * onActivityResult passes the result to CallbackManager, which calls the registered callback:
 * onSuccess with the access token, onCancel when the user backed out. Logged in, a tap logs out.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private String[] permissions = new String[0];

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(24, 119, 242));
        updateLabel();
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    // This stub logs out at once on the tap, while the SDK button by default first
                    // asks the user to confirm.
                    LoginManager.getInstance().logOut();
                    updateLabel();
                    return;
                }
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    Intent intent = new Intent(activity, FacebookActivity.class)
                            .putExtra(FacebookActivity.EXTRA_PERMISSIONS, permissions);
                    activity.startActivityForResult(intent, FacebookActivity.REQUEST_CODE);
                }
            }
        });
    }

    private void updateLabel() {
        // In this stub the label changes only when the button is built, on a tap and on a login
        // result. The SDK button also follows token changes made elsewhere.
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Continue with Facebook");
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions.clone();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(FacebookActivity.REQUEST_CODE,
                new CallbackManager.Impl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        AccessToken token = resultCode == Activity.RESULT_OK ? FacebookActivity.readToken(data) : null;
                        updateLabel();
                        if (token != null) {
                            callback.onSuccess(new LoginResult(token));
                        } else {
                            callback.onCancel();
                        }
                    }
                });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
