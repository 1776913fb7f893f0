package com.braledor.sas4manager2.Services;

import java.util.Map;

/** A request body made from a map: its JSON encrypted (with ApiUtils.SECRET unless another passphrase is given). */
public class Payload extends PayloadBody {

    public Payload(String payload) {
        super(payload);
    }

    public static Payload FROM_JSON(Map<String, Object> map) {
        return FROM_JSON(map, ApiUtils.SECRET);
    }

    /** The same, encrypted with another passphrase (ApiUtils.DEC_2 for the vendor server). */
    public static Payload FROM_JSON(Map<String, Object> map, String passphrase) {
        return new Payload(CryptoJV.encrypt(new JsonEncoder(map).getJson(), passphrase));
    }
}
