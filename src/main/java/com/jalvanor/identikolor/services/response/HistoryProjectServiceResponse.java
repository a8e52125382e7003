/*
 * Holds the status of a project history reply, OK or ERROR, read through getStatus.
 */
package com.jalvanor.identikolor.services.response;

/**
 * Reply of api/app/history.
 */
public class HistoryProjectServiceResponse {

    public enum Status {
        OK, ERROR
    }

    private Status status;

    public Status getStatus() {
        return status;
    }
}
