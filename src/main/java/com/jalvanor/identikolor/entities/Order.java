package com.jalvanor.identikolor.entities;

import java.io.Serializable;
import java.util.List;

/**
 * An order sent through the web, as the server lists it (JSON keys are the field names).
 * timestamp is in epoch milliseconds; status is an order_state value.
 */
public class Order implements Serializable {

    private int id;
    private long timestamp;
    private String project_name;
    private int status;
    private List<OrderRow> rows;

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getProject_name() {
        return project_name;
    }

    public int getStatus() {
        return status;
    }

    public List<OrderRow> getRows() {
        return rows;
    }
}
