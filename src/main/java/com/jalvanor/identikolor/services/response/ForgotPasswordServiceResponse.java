/*
 * Holds the status of a password reset request reply, OK or ERROR, read through getStatus.
 */
package com.jalvanor.identikolor.services.response;

/**
 * Reply of api/app/forgot-password.
 */
public class ForgotPasswordServiceResponse {

    public enum Status {
        OK, ERROR
    }

    private Status status;

    public Status getStatus() {
        return status;
    }
}
