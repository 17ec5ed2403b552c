package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.model;

/**
 * Gson reply of the e-bill form submission. Java so that both getX()/setX() and property syntax
 * work for callers.
 */
public class EbillFormModel {
    private Integer code;
    private Boolean status;
    private String message;
    private Object data;
    /** App-only: "Yes" when the call failed; never in the JSON. */
    private String error = "no";

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public Boolean getStatus() { return status; }
    public void setStatus(Boolean status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Object getData() { return data; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
}
