package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.model;

import java.util.List;

/**
 * Gson reply with the e-bill form's title, agreement text and choice lists. Java so that both
 * getX()/setX() and property syntax work for callers.
 */
public class EbillFormDataModel {
    private Integer code;
    private Boolean status;
    private String message;
    private Data data;
    /** App-only: "Yes" when the call failed; never in the JSON. */
    private String error = "no";

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public Boolean getStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Data getData() { return data; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }

    /** Keys are the field names as written. */
    public static class Data {
        private String title;
        private String agreement;
        private List<String> telcos;
        private List<String> application_status;
        private List<String> you_wish_to_either;

        public String getTitle() { return title; }
        public String getAgreement() { return agreement; }
        public List<String> getTelcos() { return telcos; }
        public List<String> getApplication_status() { return application_status; }
        public List<String> getYou_wish_to_either() { return you_wish_to_either; }
    }
}
