/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. Only the "/me" request: it answers from
 * the profile the access token was granted with, with the fields asked in the "fields" parameter
 * ("id,name" when none), e-mail only when the "email" permission was granted, and picture as
 * {"data":{"url":...}}. The callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject object = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object));
                }
            }
        });
    }

    private JSONObject answer() {
        JSONObject object = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        try {
            for (String field : fields.split(",")) {
                // "picture.width(120).height(120)" asks for "picture"
                String name = field.trim().split("[.(]")[0];
                Object value = value(name);
                if (value != null) {
                    object.put(name, value);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return object;
    }

    private Object value(String field) throws JSONException {
        AccessToken t = accessToken;
        switch (field) {
            case "id":
                return t.userId;
            case "name":
                return t.firstName == null ? t.lastName : t.lastName == null ? t.firstName : t.firstName + " " + t.lastName;
            case "first_name":
                return t.firstName;
            case "last_name":
                return t.lastName;
            case "email":
                return t.getPermissions().contains("email") ? t.email : null;
            case "picture":
                return new JSONObject().put("data", new JSONObject().put("url", t.pictureUrl == null ? "" : t.pictureUrl));
            default:
                return null;
        }
    }
}
