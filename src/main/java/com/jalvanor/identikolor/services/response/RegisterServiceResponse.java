package com.jalvanor.identikolor.services.response;

/**
 * Reply of api/app/register: status and, when refused, the error text.
 */
public class RegisterServiceResponse {

    public enum Status {
        OK, ERROR
    }

    private Status status;

    private String error;

    public Status getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
