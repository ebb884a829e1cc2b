/*
 * Wraps one installed app's ApplicationInfo with a label that is loaded only when loadLabel is
 * called and three size figures filled in by their setters. loadLabel and setHidden return the
 * wrapper, so calls can be chained after the constructor.
 */
package com.yq.retrive.entity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** An installed app with its label and its sizes in KB. */
public class ApplicationInfoWrapper {

    private final ApplicationInfo info;
    /**
     * Null until loadLabel runs.
     */
    private CharSequence label;
    /**
     * Each size stays 0 until its setter is called.
     */
    private long cacheSize;
    private long appSize;
    private long dataSize;

    public ApplicationInfoWrapper(ApplicationInfo info) {
        this.info = info;
    }

    public ApplicationInfo getInfo() {
        return info;
    }

    public String getPackageName() {
        return info.packageName;
    }

    public ApplicationInfoWrapper loadLabel(PackageManager pm) {
        label = info.loadLabel(pm);
        return this;
    }

    public CharSequence getLabel() {
        return label;
    }

    public ApplicationInfoWrapper setHidden(boolean hidden) {
        return this;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }
}
