/*
 * Carries one progress report from the download service to the download page, which treats finish
 * as the end signal and only then looks at error.
 */
package com.vellario.gttax.bean.upgrade;

/**
 * Progress and outcome of the APK download. Sizes are megabytes formatted "0.00".
 */
public class UpgradeBackResultBean {

    private boolean finish;
    /**
     * Only read when finish is true, so a report with error set but finish false is shown as
     * ordinary progress.
     */
    private boolean error;
    private String downloadTotleSize;
    private String downloadSize;
    /**
     * A percentage, drawn against a progress bar whose maximum is 100.
     */
    private int downloadProgress;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getDownloadTotleSize() {
        return downloadTotleSize;
    }

    public void setDownloadTotleSize(String downloadTotleSize) {
        this.downloadTotleSize = downloadTotleSize;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
