package com.braledor.sas4manager2.Models.ActivateModels;

import com.google.gson.annotations.SerializedName;

/** The plain answer of a write: status 200 on success, else an error or a message. */
public class ResponseModel {

    @SerializedName("status")
    private int status;
    @SerializedName("error")
    private String error;
    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    /** The id of a stored row (a licence payment request). */
    @SerializedName("row_id")
    private long rowId;

    public long getRowId() {
        return rowId;
    }
}
