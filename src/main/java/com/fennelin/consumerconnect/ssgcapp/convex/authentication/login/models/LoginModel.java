package com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson reply of login, registration, password reset, profile and account calls: the user record.
 * The raw eData of a good reply is stored as the logged-in user and parsed again by
 * FrontEngine.getUser. Java so that both getX()/setX() and property syntax work for callers.
 */
public class LoginModel {
    private Integer code;
    private Boolean status;
    private String message;
    private Data data;
    /** App-only: "Yes" when the call failed; never in the JSON. */
    private String error = "no";
    /** App-only: the still-encrypted reply, kept to store as the user. */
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

    /** The customer, the accounts linked to them and, on refusal, the server's error list. */
    public static class Data {
        @SerializedName("customer_id")
        private Integer customerId;
        @SerializedName("customer_number")
        private String customerNumber;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        private String telco;
        @SerializedName("mobile_number")
        private String mobileNumber;
        private String address;
        private String cnic;
        private String email;
        @SerializedName("profile_image_path")
        private String profileImagePath;
        private List<Account> accounts;
        @SerializedName("errors")
        private List<String> errorsList;

        public Integer getCustomerId() { return customerId; }
        public String getCustomerNumber() { return customerNumber; }
        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        public String getTelco() { return telco; }
        public String getMobileNumber() { return mobileNumber; }
        public String getAddress() { return address; }
        public String getCnic() { return cnic; }
        public String getEmail() { return email; }
        public String getProfileImagePath() { return profileImagePath; }
        public List<Account> getAccounts() { return accounts; }
        public List<String> getErrorsList() { return errorsList; }
    }

    /** A linked account; is_primary is 1 for the user's primary one. */
    public static class Account {
        @SerializedName("customer_id")
        private Integer customerId;
        @SerializedName("customer_number")
        private String customerNumber;
        @SerializedName("customer_name")
        private String customerName;
        @SerializedName("is_primary")
        private Integer isPrimary;

        public Integer getCustomerId() { return customerId; }
        public String getCustomerNumber() { return customerNumber; }
        public String getCustomerName() { return customerName; }
        public Integer getIsPrimary() { return isPrimary; }
    }
}
