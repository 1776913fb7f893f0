package com.braledor.sas4manager2.Models.Other;

import com.google.gson.annotations.SerializedName;

/**
 * The automatic backup settings (stored by Storage, handed to BackupWorker as JSON): the login to fetch backups
 * with, whether mobile data may be used, how many backup files to keep and every how many hours to run.
 */
public class BackupSettings {

    @SerializedName("user")
    private User user;
    @SerializedName("use_data")
    private boolean useData;
    @SerializedName("max_backups")
    private int maxBackups = 3;
    @SerializedName("backup_every")
    private int backupEvery = 12;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isUseData() {
        return useData;
    }

    public void setUseData(boolean useData) {
        this.useData = useData;
    }

    public int getMaxBackups() {
        return maxBackups;
    }

    public void setMaxBackups(int maxBackups) {
        this.maxBackups = maxBackups;
    }

    public int getBackupEvery() {
        return backupEvery;
    }

    public void setBackupEvery(int backupEvery) {
        this.backupEvery = backupEvery;
    }

    /** The licence code to ask the licence server about: the stored login's. */
    public String getCode() {
        return user == null ? null : user.getCode();
    }
}
