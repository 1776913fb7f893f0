package com.braledor.sas4manager2.ExtraServices;

import com.braledor.sas4manager2.Services.Payload;

import java.util.HashMap;
import java.util.Map;

/** A payload map built in one chain: new FastMap().put(k, v).put(...).toPayload(). */
public class FastMap {

    public Map<String, Object> map = new HashMap<>();

    public FastMap put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Payload toPayload() {
        return Payload.FROM_JSON(map);
    }
}
