/*
 * Holds the backups list that Gson reads from the "data" array, with each entry cut down to its
 * id.
 */
package com.braledor.sas4manager2.Models.BackupsModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The subscriber server's backups, newest first. */
public class BackupListModel {

    @SerializedName("data")
    private List<Backup> data;

    public List<Backup> getData() {
        return data;
    }

    public static class Backup {
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }
    }
}
