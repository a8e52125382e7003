package com.jalvanor.identikolor.services.request;

import java.util.List;

/**
 * A web order as sent to api/app/sendOrder, serialized with Gson: the local date text, the UTC
 * millis, the local offset ("+hhmm"), the project name and its rows.
 */
public class SendWebOrderProject {

    private String date;

    private long timestamp;

    private String timeoffset;

    private String project_name;

    private List<SendWebOrderProjectRow> rows;

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeoffset(String timeoffset) {
        this.timeoffset = timeoffset;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setRows(List<SendWebOrderProjectRow> rows) {
        this.rows = rows;
    }
}
