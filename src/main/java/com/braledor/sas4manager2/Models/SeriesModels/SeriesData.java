package com.braledor.sas4manager2.Models.SeriesModels;

import com.google.gson.annotations.SerializedName;

/** A card series: its cards' type and value, how many it holds and how many are used; printed: how many were taken for printing. */
public class SeriesData {

    @SerializedName("series")
    private String series;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
    @SerializedName("qty")
    private int qty;
    @SerializedName("used")
    private int used;
    @SerializedName("username")
    private String username;
    @SerializedName("expiration")
    private String expiration;
    @SerializedName("suspended")
    private int suspended;
    /** From the vendor server's series usage, not from the list. */
    private transient Integer printed;

    public String getSeries() {
        return series;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getQty() {
        return qty;
    }

    public int getUsed() {
        return used;
    }

    public String getUsername() {
        return username;
    }

    public String getExpiration() {
        return expiration;
    }

    public int getSuspended() {
        return suspended;
    }

    public Integer getPrinted() {
        return printed;
    }

    public void setPrinted(Integer printed) {
        this.printed = printed;
    }
}
