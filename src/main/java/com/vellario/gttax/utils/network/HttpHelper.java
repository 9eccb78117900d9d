/*
 * Sends GET or form POST requests through a shared OkHttp client, with an optional token header or
 * through a caching client built on first use. buildRequest turns the params into a query or a
 * form body. enqueue wraps the reply text in an ApiResponse and reports it on the main thread, as
 * a failure when no status could be read. postFormJson uses the same builder but parses the reply
 * into a bare JSONObject for its own callback type.
 */
package com.vellario.gttax.utils.network;

import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.bean.ApiResponse;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the account and news servers ({status, code, data} replies) and the form post used
 * for text recognition. method is "http_type_get" (params go into the query) or "http_type_post"
 * (params go as a form body). Callbacks run on the main thread.
 */
public class HttpHelper {

    private static final String HTTP_TYPE_GET = "http_type_get";
    private static final String HTTP_TYPE_POST = "http_type_post";

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Built on the first cached request and kept for the rest of the process; it derives from
     * client, so the two share a connection pool and threads.
     */
    private static OkHttpClient cacheClient;

    /**
     * Sends the stored "token" as the accessToken header.
     */
    public static void requestWithToken(ApiCallback callback, String url, Map<String, String> params, String method) {
        // A missing stored token sends an empty header value rather than no header.
        Request request = buildRequest(url, params, method)
                .header("accessToken", PreferencesHelper.getInstance().getStringWithDefault("token", ""))
                .build();
        enqueue(client, request, callback);
    }

    /**
     * Like a plain request, but replies are kept in an HTTP cache in the app's cache directory.
     */
    public static void requestWithCache(ApiCallback callback, String url, Map<String, String> params, String method) {
        if (cacheClient == null) {
            File cacheDir = new File(AppHelper.getAppContext().getCacheDir(), "http");
            // The cache lives in an "http" folder under the app's cache directory and holds at
            // most 10 * 1024 * 1024 = 10485760 bytes; no token header is added on this path.
            cacheClient = client.newBuilder().cache(new Cache(cacheDir, 10 * 1024 * 1024)).build();
        }
        enqueue(cacheClient, buildRequest(url, params, method).build(), callback);
    }

    /**
     * Posts params as a form and hands over the reply as a JSON object.
     */
    public static void postFormJson(final JsonCallback callback, final String url, Map<String, String> params) {
        // No token header is sent here, and the reply is not checked for a status field.
        Request request = buildRequest(url, params, HTTP_TYPE_POST).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                fail(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in enqueue, any HTTP status reaches this method; only a body that is not a
                // JSON object counts as a failure.
                String jsonStr = response.body().string();
                LogUtils.logMessage(url + "返回结果：" + jsonStr);
                final JSONObject result;
                try {
                    result = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail(callback);
                    return;
                }
                AppHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * GET appends the params to the url's query (after any query it already has); POST sends
     * them as a form-urlencoded body.
     */
    private static Request.Builder buildRequest(String url, Map<String, String> params, String method) {
        // Any method other than HTTP_TYPE_GET, null included, is sent as a POST.
        if (HTTP_TYPE_GET.equals(method)) {
            // HttpUrl.get throws IllegalArgumentException on a url it cannot parse, before any
            // request is queued.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Example: a url whose query is a=1, with params {b: 2}, ends up with the query
                // a=1&b=2.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new Request.Builder().url(urlBuilder.build()).get();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // String.valueOf keeps a null map value from failing and sends it as the text "null".
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(url).post(form.build());
    }

    private static void enqueue(OkHttpClient httpClient, final Request request, final ApiCallback callback) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                AppHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and closed on OkHttp's worker thread; only the callback is
                // moved to the main thread.
                String jsonStr = response.body().string();
                LogUtils.logMessage(request.url() + "返回结果：" + jsonStr);
                final ApiResponse apiResponse = new ApiResponse(jsonStr);
                AppHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Not JSON: status stays null.
                        if (apiResponse.getStatus() == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * The same main-thread hand-off as in enqueue, for the JSON-object callback.
     */
    private static void fail(final JsonCallback callback) {
        AppHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    /**
     * Callback for requestWithToken and requestWithCache, called on the main thread.
     */
    public interface ApiCallback {

        void onSuccess(ApiResponse response);

        void onFailure();
    }

    /**
     * Callback for postFormJson; onSuccess gets the reply parsed as a JSONObject.
     */
    public interface JsonCallback {

        void onSuccess(JSONObject response);

        void onFailure();
    }
}
