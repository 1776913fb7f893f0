package com.braledor.sas4manager2.Models.BackupsModels;

import com.google.gson.annotations.SerializedName;

/** A backup made ready for download: the name it is served under and the file's own name. */
public class PrepareBackupModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("real_filename")
        private String realFilename;
        @SerializedName("user_filename")
        private String userFilename;

        public String getRealFilename() {
            return realFilename;
        }

        public String getUserFilename() {
            return userFilename;
        }
    }
}
