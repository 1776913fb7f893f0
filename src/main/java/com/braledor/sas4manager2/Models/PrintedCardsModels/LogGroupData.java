/*
 * Gson fills one element of a groups list: the series, its cards' value and type, the pin list and
 * the creation time.
 */
package com.braledor.sas4manager2.Models.PrintedCardsModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A group of cards of a series taken for printing: their pins (usernames for prepaid user cards, type 1). */
public class LogGroupData {

    @SerializedName("series")
    private String series;
    @SerializedName("value")
    private String value;
    /**
     * type is boxed, so a test such as type == 1 unboxes it and throws NullPointerException when
     * the key was missing.
     */
    @SerializedName("type")
    private Integer type;
    /**
     * pin and pin_count come from separate keys, so nothing here ties pinCount to pin.size().
     */
    @SerializedName("pin")
    private List<String> pin;
    @SerializedName("pin_count")
    private Integer pinCount;
    @SerializedName("created_at")
    private String createdAt;

    public String getSeries() {
        return series;
    }

    public String getValue() {
        return value;
    }

    public Integer getType() {
        return type;
    }

    public List<String> getPin() {
        return pin;
    }

    public Integer getPinCount() {
        return pinCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
