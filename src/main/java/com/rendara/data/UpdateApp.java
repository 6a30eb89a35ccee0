/*
 * A plain mutable holder for one update's details, filled through setters; tips can be set but is
 * read only through the public field.
 */
package com.rendara.data;

/**
 * An installable update: the package it is for, its version code, the tip shown and the file url.
 */
public class UpdateApp {
    public String packageName;
    /**
     * The update's version code as an int, 0 until set.
     */
    public int version;
    public String tips;
    public String url;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
