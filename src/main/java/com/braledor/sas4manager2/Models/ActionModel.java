package com.braledor.sas4manager2.Models;

/** One row of the user actions sheet: its title, icon and whether the manager may use it. */
public class ActionModel {

    private final String title;
    private final int icon;
    private final boolean enabled;

    public ActionModel(String title, int icon, boolean enabled) {
        this.title = title;
        this.icon = icon;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
