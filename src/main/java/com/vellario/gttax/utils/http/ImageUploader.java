/*
 * Uploads image files with extra form fields as one multipart POST and hands the parsed reply to
 * an ImageUploadCallback. upload adds each existing file as its own part, adds every param as a
 * text field, attaches the stored authToken header and sends the request asynchronously. If the
 * JSON reply carries one of the re-login result codes, reLogin gets and stores a fresh token and
 * runs upload again with the same callback, url, files and params; other replies are wrapped in
 * MyResponse. Callbacks are invoked directly on the OkHttp worker thread.
 */
package com.vellario.gttax.utils.http;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.network.AuthorizedRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {

    /**
     * Static and shared by every instance; each constructor call writes the same jpg, png and gif
     * entries again, so repeats only overwrite them.
     */
    private static Map imageTypes = new HashMap();
    private OkHttpClient client = new OkHttpClient();

    public ImageUploader() {
        initMimeTypes();
        // Each instance builds its own client with 25 s connect and 30 s read and write timeouts.
        client = client.newBuilder().connectTimeout(25L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
    }

    private void initMimeTypes() {
        String allowedFileTypes = ".jpg,.png,.gif";
        String[] images = allowedFileTypes.split(",");
        for (String image : images) {
            String imageType = image.trim().toLowerCase().replace(".", "");
            imageTypes.put(imageType, MediaType.parse("image/" + imageType));
        }
    }

    public void upload(final ImageUploadCallback callback, final String url, final List<File> files, Map<String, Object> params) {
        final MultipartBody.Builder form = new MultipartBody.Builder();
        form.setType(MultipartBody.FORM); //  multipart/form-data
        String authToken = PreferencesHelper.getInstance().getString("authToken");

        // Part names come from list positions, so skipped null or missing files leave gaps: with
        // files[1] absent the parts are files0 and files2.
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            if (f != null && f.exists()) {
                String fileName = f.getName();
                LogUtils.logMessage("-----图片名称------->"+fileName);
                form.addFormDataPart("files" + i, fileName, RequestBody.create(getMediaType(fileName), f));
            }
        }
        LogUtils.logError(url+"请求参数："+com.alibaba.fastjson.JSON.toJSONString(params));
        // add params
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every param value must be a String, as the cast throws ClassCastException for other
            // types, from upload itself before any request is made.
            form.addFormDataPart(entry.getKey(), (String) entry.getValue());
        }

        final RequestBody requestBody = form.build();

        try {
            // contentLength is computed only for the log; an IOException from it is printed and
            // the upload continues.
            LogUtils.logMessage("大小：" + requestBody.contentLength());
        } catch (IOException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .header("authToken", authToken)
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full; a non-JSON body makes JSONObject throw, and the
                    // catch turns that, like any other exception here, into onFailure.
                    String jsonStr = "" + new String(response.body().bytes());
                    LogUtils.logMessage(url+"返回结果：" + jsonStr);
                    //判断Token是否过期
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String resultCode = jsonObj.optString("resultCode");
                    if ("888".equals(resultCode) || "777".equals(resultCode) || "666".equals(resultCode)) {//需要重新登录
                        // A reply without these codes, including one lacking resultCode (optString
                        // gives ""), goes to onSuccess whatever its content.
                        reLogin(callback, url, files, params);
                    } else {
                        callback.onSuccess(new MyResponse(jsonStr));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Looks up the text after the last dot, lower-cased: "scan.PNG" gives image/png, while
     * "scan.jpeg", or a name with no dot (the whole name becomes the suffix), gives null, and the
     * part is then built with no media type.
     */
    private static MediaType getMediaType(String fileName) {
        if (fileName != null && !"".equals(fileName)) {
            // map keys are stored without the leading dot
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            return (MediaType) imageTypes.get(suffix.toLowerCase());
        } else {
            return null;
        }
    }

    private void reLogin(final ImageUploadCallback callback, final String url, final List<File> files, final Map<String, Object> params) {
        Map<String, Object> tokenParams = new HashMap<>();
        tokenParams.put("taxRegCode", PreferencesHelper.getInstance().getString("taxRegCode"));
        tokenParams.put("telephone", PreferencesHelper.getInstance().getString("mobilephone"));
        // tokenParams carries only the credentials for the token call. The caller's params are kept
        // for the repeated upload.
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                if ("1".equals(response.getResult())) {
                    try {
                        JSONObject attributes = (JSONObject) response.getAttributes();
                        PreferencesHelper.getInstance().putString("authToken", attributes.getString("authToken"));
                        // The new token is in preferences before upload runs again, so the
                        // repeated request reads it for its header.
                        upload(callback, url, files, params);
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
        }, ApiUrls.getTokenUrl, tokenParams);
    }

    public interface ImageUploadCallback {

        void onSuccess(MyResponse response);

        void onFailure();
    }
}
