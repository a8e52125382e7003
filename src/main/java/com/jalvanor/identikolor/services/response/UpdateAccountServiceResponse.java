/*
 * Holds the status of an account update reply, OK or ERROR, read through getStatus.
 */
package com.jalvanor.identikolor.services.response;

/**
 * Reply of api/app/update-user.
 */
public class UpdateAccountServiceResponse {

    public enum Status {
        OK, ERROR
    }

    private Status status;

    public Status getStatus() {
        return status;
    }
}
