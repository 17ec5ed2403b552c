package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications;

import java.util.List;

/**
 * Gson reply with the customer's notifications. Java so that both getX()/setX() and property
 * syntax work for callers.
 */
public class NotificationsModel {
    private Integer code;
    private Boolean status;
    private List<Datum> data;
    /** App-only: "Yes" when the call failed; never in the JSON. */
    private String error = "no";

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public Boolean getStatus() { return status; }
    public List<Datum> getData() { return data; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }

    /** One notification; keys are the field names as written. */
    public static class Datum {
        private String title;
        private String created_date;
        private String description;

        public String getTitle() { return title; }
        public String getCreated_date() { return created_date; }
        public String getDescription() { return description; }
    }
}
