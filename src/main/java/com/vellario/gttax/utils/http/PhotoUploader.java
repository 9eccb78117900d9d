/*
 * Uploads photos as one multipart POST and passes the raw reply to a PhotoUploadCallback as an
 * UploadPhotoBean. The token stored under "token" is sent both as an accessToken form field and as
 * an accessToken header, and each existing file is added under the shared part name "files". There
 * is no token refresh or result-code check: an HTTP response of any status reaches onSuccess,
 * while a transport failure reaches onFailure.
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

import com.vellario.gttax.bean.UploadPhotoBean;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoUploader {

    private static Map imageTypes = new HashMap();
    private final OkHttpClient client = new OkHttpClient();

    public PhotoUploader() {
        initMimeTypes();
    }

    private void initMimeTypes() {
        String allowedFileTypes = ".jpg,.png,.gif";
        String[] images = allowedFileTypes.split(",");
        for (String image : images) {
            String imageType = image.trim().toLowerCase().replace(".", "");
            imageTypes.put(imageType, MediaType.parse("image/" + imageType));
        }
    }

    public void upload(final PhotoUploadCallback callback, final String url, final List<File> files) {
        final MultipartBody.Builder form = new MultipartBody.Builder();
        form.setType(MultipartBody.FORM); //  multipart/form-data
        // getStringWithDefault yields "" when no token is stored, so the field and header are
        // still sent, empty.
        String accessToken = PreferencesHelper.getInstance().getStringWithDefault("token", "");
        form.addFormDataPart("accessToken", accessToken);

        // Entries are dereferenced without a null check, so the list must not contain null; files
        // that do not exist are skipped.
        for (File f : files) {
            if (f.exists()) {
                String fileName = f.getName();
                LogUtils.logMessage("-----10.10------->" + fileName);
                // The media type comes from the suffix, so "a.jpg" is sent as "image/jpg"; other
                // suffixes get none.
                form.addFormDataPart("files", fileName, RequestBody.create(getMediaType(fileName), f));
            }
        }

        final MultipartBody requestBody = form.build();

        Request request = new Request.Builder()
                .header("accessToken", accessToken)
                .url(url)
                .post(requestBody)
                .build();
        // Uses the default client timeouts; callbacks run directly on the OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.logMessage("\">>>>>\"+55551kHttp upload : " + response);
                String jsonStr = "" + new String(response.body().bytes());
                // The body is read in full and handed to UploadPhotoBean; the HTTP status is not
                // checked first.
                callback.onSuccess(new UploadPhotoBean(jsonStr));
            }
        });
    }

    private static MediaType getMediaType(String fileName) {
        if (fileName != null && !"".equals(fileName)) {
            // map keys are stored without the leading dot
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            return (MediaType) imageTypes.get(suffix.toLowerCase());
        } else {
            return null;
        }
    }

    public interface PhotoUploadCallback {

        void onSuccess(UploadPhotoBean response);

        void onFailure();
    }
}
