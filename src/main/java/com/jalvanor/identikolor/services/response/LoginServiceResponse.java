package com.jalvanor.identikolor.services.response;

import com.jalvanor.identikolor.entities.UserInformation;

/**
 * Reply of the bonjour login. Gson fills it from the JSON keys status, error, user and loginData.
 */
public class LoginServiceResponse {

    /**
     * NO_AUTH: the session or token is no longer valid. USER_NO_AUTH: user or password refused.
     */
    public enum Status {
        OK, NO_AUTH, USER_NO_AUTH
    }

    private Status status;

    private String error;

    private UserInformation user;

    private LoginData loginData;

    public Status getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public UserInformation getUser() {
        return user;
    }

    public LoginData getLoginData() {
        return loginData;
    }
}
