package com.braledor.sas4manager2.Services;

import com.google.gson.annotations.SerializedName;

/** Request body of the encrypted calls: {"payload": cipher} (cipher from CryptoJV). */
public class PayloadBody {

    @SerializedName("payload")
    private final String payload;

    public PayloadBody(String payload) {
        this.payload = payload;
    }
}
