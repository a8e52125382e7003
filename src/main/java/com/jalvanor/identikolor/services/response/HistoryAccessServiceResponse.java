/*
 * Holds the status of a history access reply, OK or ERROR, read through getStatus.
 */
package com.jalvanor.identikolor.services.response;

/**
 * Reply of api/app/historyaccess.
 */
public class HistoryAccessServiceResponse {

    public enum Status {
        OK, ERROR
    }

    private Status status;

    public Status getStatus() {
        return status;
    }
}
