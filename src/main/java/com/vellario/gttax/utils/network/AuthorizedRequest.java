/*
 * Sends form or multipart POSTs through one shared OkHttp client and turns each reply into a
 * MyResponse. send builds and queues the request, and on an expired-token code hands off to
 * refreshToken. refreshToken posts for a new token through send itself, then calls send again for
 * the original request with refreshing turned off, so a request is repeated at most once. The
 * token and login values are read from PreferencesHelper when each request is built. Network
 * errors, unparsable replies and refresh failures all end in the caller's onFailure.
 */
package com.vellario.gttax.utils.network;

import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the app's API ({result, resultCode, msg, attributes} replies). Every request sends
 * the stored "authToken" header. A reply with resultCode 888, 777 or 666 (token expired) gets a
 * new token from getTokenUrl with the stored taxRegCode and mobile number, stores it as
 * "authToken" and sends the request once more. Both callbacks run on the main thread.
 */
public class AuthorizedRequest {

    /**
     * One client for every call, so its connection pool and dispatcher threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Form-urlencoded post.
     */
    public static void post(AuthCallback callback, String url, Map<String, Object> params) {
        send(callback, url, params, false, true);
    }

    /**
     * Multipart (multipart/form-data) post. Values are sent as text fields.
     */
    public static void postWithFiles(AuthCallback callback, String url, Map<String, Object> params) {
        send(callback, url, params, true, true);
    }

    /**
     * With bodyType "formData" the params go as a form-urlencoded body, otherwise as multipart.
     */
    public static void postWithFiles(AuthCallback callback, String url, Map<String, Object> params, String bodyType) {
        // A null or any other bodyType counts as multipart.
        send(callback, url, params, !"formData".equals(bodyType), true);
    }

    private static void send(final AuthCallback callback, final String url, final Map<String, Object> params,
                             final boolean multipart, final boolean mayRefreshToken) {
        // The header value is read when the request is built, which is why the retry after a
        // refresh carries the newly stored token.
        Request request = new Request.Builder()
                .header("authToken", PreferencesHelper.getInstance().getString("authToken"))
                .url(url)
                .post(buildBody(params, multipart))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                fail(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so error statuses reach here too
                // and are judged only by whether the body parses as JSON; string() reads the whole
                // body and closes it.
                String jsonStr = response.body().string();
                LogUtils.logMessage(url + "返回结果：" + jsonStr);
                final MyResponse myResponse;
                try {
                    myResponse = new MyResponse(new JSONObject(jsonStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail(callback);
                    return;
                }
                String resultCode = myResponse.getResultCode();
                // The token request itself never refreshes, and a request is repeated only once.
                if (mayRefreshToken && !ApiUrls.getTokenUrl.equals(url)
                        && ("888".equals(resultCode) || "777".equals(resultCode) || "666".equals(resultCode))) {
                    // Example: a reply with resultCode 777 leads here; if the refresh succeeds the
                    // request is sent again with mayRefreshToken false, so a second 777 is handed
                    // to onSuccess as it stands.
                    refreshToken(callback, url, params, multipart);
                    return;
                }
                AppHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(myResponse);
                    }
                });
            }
        });
    }

    /**
     * Multipart needs at least one part, so an empty map is sent as an empty form.
     */
    private static RequestBody buildBody(Map<String, Object> params, boolean multipart) {
        if (multipart && !params.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" rather than failing.
                form.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return form.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return form.build();
    }

    private static void refreshToken(final AuthCallback callback, final String url, final Map<String, Object> params,
                                     final boolean multipart) {
        Map<String, Object> tokenParams = new HashMap<>();
        tokenParams.put("taxRegCode", PreferencesHelper.getInstance().getString("taxRegCode"));
        tokenParams.put("telephone", PreferencesHelper.getInstance().getString("mobilephone"));
        // The token request goes as multipart with mayRefreshToken false; its callbacks already
        // run on the main thread, so the failures below reach the caller there too.
        send(new AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        // A failed cast, a missing authToken key or null attributes all land in
                        // the catch and end in onFailure.
                        JSONObject attributes = (JSONObject) response.getAttributes();
                        PreferencesHelper.getInstance().putString("authToken", attributes.getString("authToken"));
                        send(callback, url, params, multipart, false);
                    } catch (Exception e) {
                        e.printStackTrace();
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
        }, ApiUrls.getTokenUrl, tokenParams, true, false);
    }

    /**
     * Posts onFailure to the main thread, because OkHttp delivers its callbacks on its own worker
     * thread.
     */
    private static void fail(final AuthCallback callback) {
        AppHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    /**
     * Receives the final outcome of a request, after any token refresh and retry, on the main
     * thread.
     */
    public interface AuthCallback {

        void onSuccess(MyResponse response);

        void onFailure();
    }
}
