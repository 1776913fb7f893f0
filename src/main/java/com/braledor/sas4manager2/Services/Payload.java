package com.braledor.sas4manager2.Services;

import java.util.Map;

/** A request body made from a map: its JSON encrypted with ApiUtils.SECRET. */
public class Payload extends PayloadBody {

    public Payload(String payload) {
        super(payload);
    }

    public static Payload FROM_JSON(Map<String, Object> map) {
        return new Payload(CryptoJV.encrypt(new JsonEncoder(map).getJson(), ApiUtils.SECRET));
    }
}
