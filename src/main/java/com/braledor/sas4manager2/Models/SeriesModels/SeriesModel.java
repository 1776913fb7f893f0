/*
 * Gson fills the paging keys and turns each "data" element into a SeriesData. The transient
 * printed count of each SeriesData is not read from JSON and stays null until a caller sets it.
 */
package com.braledor.sas4manager2.Models.SeriesModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A page of the card series. */
public class SeriesModel {

    /**
     * current_page is a primitive int, so a missing key reads as 0, while total and per_page stay
     * null.
     */
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("total")
    private Integer total;
    @SerializedName("per_page")
    private Integer perPage;
    @SerializedName("data")
    private List<SeriesData> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public List<SeriesData> getData() {
        return data;
    }
}
