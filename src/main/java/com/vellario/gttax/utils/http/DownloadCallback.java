/*
 * Reports a download's result: the saved file, or a bare failure.
 */
package com.vellario.gttax.utils.http;

import java.io.File;

public interface DownloadCallback {

    void onSuccess(File file);

    void onFailure();
}
