package com.braledor.sas4manager2.Models.LoginModels;

import com.google.gson.annotations.SerializedName;

/** The answer of login: a token, or status -10 (one-time code needed) / -11 (wrong code). */
public class LoginModel {

    @SerializedName("status")
    private Integer status;
    @SerializedName("token")
    private String token;
    @SerializedName("message")
    private String message;

    public Integer getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
