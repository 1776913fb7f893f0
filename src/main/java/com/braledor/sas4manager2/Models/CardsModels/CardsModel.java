/*
 * Gson maps one page of card results into this class: the page number, the totals used for paging,
 * and the page's cards as CardData.
 */
package com.braledor.sas4manager2.Models.CardsModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A page of a series' cards. */
public class CardsModel {

    /**
     * This is a primitive int, so a missing current_page reads as 0, while total and per_page stay
     * null.
     */
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("total")
    private Integer total;
    @SerializedName("per_page")
    private Integer perPage;
    @SerializedName("data")
    private List<CardData> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public List<CardData> getData() {
        return data;
    }
}
