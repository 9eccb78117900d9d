/*
 * Holds the newest version the server offers; being Serializable, the whole object can be put into
 * an Intent extra or a Bundle.
 */
package com.vellario.gttax.bean.upgrade;

import java.io.Serializable;

/**
 * The server's newest app version ("appVersionView"); fileName is the APK's download address.
 */
public class UpgradeBean implements Serializable {

    /**
     * An int, so a response without this key leaves it at 0.
     */
    private int versionNumber;
    private String description;
    private String fileName;

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
