/*
 * Downloads a file over HTTP through one shared OkHttp client, writes the body under a
 * caller-chosen directory and reports the result to a DownloadCallback. download sends the stored
 * authToken header and handles the reply asynchronously: a non-200 status fails, a reply whose
 * content-disposition yields no extension is read as JSON, and a usable extension makes the body
 * stream to disk. When that JSON carries one of the re-login result codes, reLogin fetches a new
 * token, stores it and calls download again with the same arguments. Outcomes from the response
 * handler are posted to the main thread through AppHelper.
 */
package com.vellario.gttax.utils.http;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.utils.ContentUriCopier;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.network.AuthorizedRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloader {

    private static FileDownloader instance;
    /**
     * Shared by every call; the private constructor replaces it with a copy using 40 s connect and
     * 60 s read and write timeouts.
     */
    private static OkHttpClient client = new OkHttpClient();
    //http request定义
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private FileDownloader() {
        client = client.newBuilder().connectTimeout(40L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS).build();
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    public void download(final String path, final String url, final String fileName, final DownloadCallback callback) {
        // Read from preferences on every call, so the repeat issued by reLogin after storing a new
        // token sends the new value.
        String authToken = PreferencesHelper.getInstance().getString("authToken");
        Request request = new Request.Builder()
                .header("authToken", authToken)
                .url(url)
                .build();
        LogUtils.logError("下载文件的路径:" + url);
        // enqueue returns at once; the handlers below run on an OkHttp worker thread, and each
        // callback call is wrapped in runOnMainThread to reach the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // When response.code() is anything other than 200, the body is closed unread and
                // failure is reported.
                if (response.code() != 200) {
                    response.close();
                    AppHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                    return;
                }
                InputStream is = null;
                byte[] bytes = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File file = null;
                try {
                    String disposition = response.header("content-disposition");
                    // An empty result means the reply is not treated as a file; the body is then
                    // read in full as a JSON reply instead.
                    String extension = extractExtension(disposition);
                    if ("".equals(extension)) {
                        String jsonStr = new String(response.body().bytes());
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            String resultCode = jsonObj.optString("resultCode");
                            // Only these three result codes lead to a token refresh and retry; any
                            // other code, or a body that is not JSON, is reported as failure.
                            if ("888".equals(resultCode) || "777".equals(resultCode) || "666".equals(resultCode)) {//需要重新登录
                                reLogin(path, url, fileName, callback);
                            } else {
                                AppHelper.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure();
                                    }
                                });
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            AppHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure();
                                }
                            });
                        }
                        // Returns before the file-writing steps, so no file is created for a JSON
                        // reply.
                        return;
                    }
                    is = response.body().byteStream();
                    //定义文件路径
                    file = new File(path + fileName + "." + extension);
                    //确定与sdcard有关
                    File parentFile = new File(path).getParentFile();
                    // path is joined to fileName with no separator, so it must end with one: path
                    // "/sdcard/app/", fileName "inv" and extension "pdf" give
                    // "/sdcard/app/inv.pdf". mkdir makes one level per call, so the parent of path
                    // ("/sdcard") is made first, then path itself; missing levels above that are
                    // not created.
                    if (!parentFile.exists()) {
                        parentFile.mkdir();
                    }
                    File sdFile = new File(path);
                    if (!sdFile.exists()) {
                        sdFile.mkdir();
                    }
                    LogUtils.logError("文件路径：" + file.getAbsolutePath());
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at end of stream.
                    while ((len = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    //执行回调
                    final File finalFile = file;
                    AppHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(finalFile);
                        }
                    });
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    // On a read or write error the response is closed, the output stream is closed
                    // quietly and a partly written file is deleted before failure is reported.
                    response.close();
                    ContentUriCopier.closeQuietly(fos);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    AppHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes everything after the last dot of the header value as the extension:
     * "attachment;filename=report.pdf" gives "pdf". A null or empty header, a value without a dot,
     * or a tail holding '/', a backslash, the platform separator or a NUL character gives "",
     * which download treats as a non-file reply.
     */
    private String extractExtension(String disposition) {
        if (TextUtils.isEmpty(disposition)) {
            LogUtils.logError("paramString---->null");
            return "";
        }
        LogUtils.logError("paramString:" + disposition);
        int i = disposition.lastIndexOf('.');
        if (i <= -1) {
            LogUtils.logError("i <= -1");
            return "";
        }
        String extension = disposition.substring(i + 1);
        LogUtils.logError("paramString.substring(i + 1)------>" + extension);
        // Refusing separators stops the extension from placing the output file in another
        // directory: "name.x/y" yields "x/y" and is rejected.
        if (extension.indexOf('/') >= 0 || extension.indexOf('\\') >= 0
                || extension.indexOf(File.separatorChar) >= 0 || extension.indexOf('\0') >= 0) {
            LogUtils.logError("extension contains path separator");
            return "";
        }
        return extension;
    }

    /**
     * Asks ApiUrls.getTokenUrl for a new token using the stored taxRegCode and mobilephone
     * preferences, sent as taxRegCode and telephone. A result of "1" with an authToken attribute
     * stores the token and restarts download with the original arguments; any other result, a
     * missing attribute or a failed request ends in callback.onFailure.
     */
    private void reLogin(final String path, final String url, final String fileName, final DownloadCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("taxRegCode", PreferencesHelper.getInstance().getString("taxRegCode"));
        params.put("telephone", PreferencesHelper.getInstance().getString("mobilephone"));
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject attributes = (JSONObject) response.getAttributes();
                        PreferencesHelper.getInstance().putString("authToken", attributes.getString("authToken"));
                        download(path, url, fileName, callback);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, ApiUrls.getTokenUrl, params);
    }
}
