/*
 * Holds the status of an account deletion reply, OK or ERROR, read through getStatus.
 */
package com.jalvanor.identikolor.services.response;

/**
 * Reply of api/app/delete.
 */
public class DeleteAccountServiceResponse {

    public enum Status {
        OK, ERROR
    }

    private Status status;

    public Status getStatus() {
        return status;
    }
}
