/*
 * Gson fills these fields by their names from the update JSON. Fields missing from the JSON keep
 * 0, null or false.
 */
package com.lorsator.container;

/**
 * The update file at update_url, read with Gson.
 */
public class Update {
    private int versionCode;
    private String description;
    private String appLink;
    private boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public String getAppLink() {
        return appLink;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
