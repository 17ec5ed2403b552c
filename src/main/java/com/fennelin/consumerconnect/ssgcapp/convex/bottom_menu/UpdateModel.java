package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of the app version check. Java so that both setX() and property syntax work for
 * callers.
 */
public class UpdateModel {
    private Integer code;
    private Boolean status;
    private String message;
    private Data data;
    /** App-only: "Yes" when the call failed; never in the JSON. */
    private String error = "no";
    /** App-only: the still-encrypted reply. */
    private String encryptedData;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public Boolean getStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Data getData() { return data; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public String getEncryptedData() { return encryptedData; }
    public void setEncryptedData(String encryptedData) { this.encryptedData = encryptedData; }

    /** force_update true means this version may no longer be used. */
    public static class Data {
        @SerializedName("force_update")
        private Boolean forceUpdate;

        public Boolean getForceUpdate() { return forceUpdate; }
    }
}
