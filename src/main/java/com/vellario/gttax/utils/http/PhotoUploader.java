package com.vellario.gttax.utils.http;

import c.aa;
import c.ab;
import c.e;
import c.f;
import c.u;
import c.v;
import c.w;
import c.z;

import com.vellario.gttax.bean.UploadPhotoBean;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads photos with the value stored under "token", sent both as a form field and as a header.
 */
public class PhotoUploader {

    private static Map imageTypes = new HashMap();
    private final w client = new w();

    public PhotoUploader() {
        initMimeTypes();
    }

    private void initMimeTypes() {
        String allowedFileTypes = ".jpg,.png,.gif";
        String[] images = allowedFileTypes.split(",");
        for (String image : images) {
            String imageType = image.trim().toLowerCase().replace(".", "");
            imageTypes.put(imageType, u.a("image/" + imageType));
        }
    }

    public void upload(final PhotoUploadCallback callback, final String url, final List<File> files) {
        final v.a_2 form = new v.a_2();
        form.a(v.e); //  multipart/form-data
        // A missing token becomes "", and the request is still sent.
        String accessToken = PreferencesHelper.getInstance().getStringWithDefault("token", "");
        form.a("accessToken", accessToken);

        for (File f : files) {
            if (f.exists()) {
                String fileName = f.getName();
                LogUtils.logMessage("-----10.10------->" + fileName);
                // All files share the part name "files". Files that do not exist are skipped.
                form.a("files", fileName, aa.a(getMediaType(fileName), f));
            }
        }

        final v requestBody = form.a();

        z request = new z.a_2()
                .a("accessToken", accessToken)
                .a(url)
                .a(requestBody)
                .a();
        client.a(request).a(new f() {
            @Override
            public void a(e e, IOException e1) {
                callback.onFailure();
            }

            @Override
            public void a(e e, ab an) throws IOException {
                LogUtils.logMessage("\">>>>>\"+55551kHttp upload : " + an);
                String jsonStr = "" + new String(an.e().d());
                // The reply is not checked for any code, so every reply that arrives goes to
                // onSuccess.
                callback.onSuccess(new UploadPhotoBean(jsonStr));
            }
        });
    }

    /**
     * Same lookup as in ImageUploader. "a.PNG" finds the "png" entry, and unsupported suffixes
     * give null.
     */
    private static u getMediaType(String fileName) {
        if (fileName != null && !"".equals(fileName)) {
            // map keys are stored without the leading dot
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            return (u) imageTypes.get(suffix.toLowerCase());
        } else {
            return null;
        }
    }

    public interface PhotoUploadCallback {

        void onSuccess(UploadPhotoBean response);

        void onFailure();
    }
}
