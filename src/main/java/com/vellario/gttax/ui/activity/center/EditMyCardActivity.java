/*
 * Lets the user replace their profile photo. A picker dialog starts the camera or the gallery, and
 * onActivityResult sends the chosen image to cropping and then takes back the cropped bitmap.
 * SaveBitmapTask shrinks that bitmap to JPEG and writes it to the picker's photo Uri off the main
 * thread. uploadPhoto then sends the picker's photo file to the image upload endpoint, and
 * updateProfile stores the returned thumbnail URL in the account and shows it. The one lazily
 * built photoPicker is shared state holding the photo Uri and file, so every step after the dialog
 * depends on it existing. progressDialog is shown when saving begins and is dismissed by the later
 * failure and completion callbacks.
 */
package com.vellario.gttax.ui.activity.center;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.vellario.gttax.R;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.ApiResponse;
import com.vellario.gttax.bean.UploadPhotoBean;
import com.vellario.gttax.bean.UploadPhotoItemBean;
import com.vellario.gttax.ui.listener.TaskCallback;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.SnapshotUtils;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.http.PhotoUploader;
import com.vellario.gttax.utils.network.HttpHelper;
import com.vellario.gttax.widget.PhotoPickDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyCardActivity extends BaseActivity {

    private ImageView backArrowIV;
    private Button saveButton;
    private LinearLayout uploadPhotoLayout;
    private ImageView photoImageView;
    /**
     * Built on the first tap and reused afterwards; result handling, saving and uploading all read
     * the photo Uri and file from this one instance.
     */
    private PhotoPickDialog photoPicker;

    /**
     * Loading dialog spanning the save, upload and profile-update chain; it is created in initData
     * so it exists before any tap can start that chain.
     */
    private Dialog progressDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_my_card;
    }

    @Override
    public void initData() {
        backArrowIV = findView(R.id.iv_header1_left_arrow);
        saveButton = findView(R.id.saveBT);
        uploadPhotoLayout = findView(R.id.uploadPhotoLL);
        photoImageView = findView(R.id.photoIV);
        progressDialog = UiHelper.createLoadingDialog(this, "上传头像中，请稍候...", false);
    }

    @Override
    public void initView() {
        // initView sets listeners on the views assigned in initData, so initData must run first or
        // these calls hit null fields.
        backArrowIV.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        uploadPhotoLayout.setOnClickListener(this);
        photoImageView.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        setHeaderTitle("编辑");
        backArrowIV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int viewId) {
        // A click is handled only when UiHelper.canClickNow() returns true; the photo and its
        // surrounding layout both open the same picker.
        if (UiHelper.canClickNow()) {
            switch (viewId) {
                case R.id.photoIV:
                case R.id.uploadPhotoLL:
                    showPhotoDialog();
                    break;
            }
        }
    }

    private void showPhotoDialog() {
        // Lazy creation keeps a single picker for the activity, so the Uri it prepared for a
        // capture is still the one used when the result arrives.
        if (photoPicker == null) {
            String[] btnTexts = {"拍照", "从手机相册选择", "取消"};
            // The dialog reports the choice through the three TaskCallback hooks, paired here with
            // the three labels: onStart takes a photo, onSuccess opens the gallery and onFinish
            // just dismisses.
            photoPicker = new PhotoPickDialog(this, btnTexts, new TaskCallback() {
                @Override
                public void onStart() {
                    photoPicker.takePhoto(EditMyCardActivity.this);
                }

                @Override
                public void onSuccess() {
                    photoPicker.pickFromGallery(EditMyCardActivity.this);
                }

                @Override
                public void onFinish() {
                    photoPicker.dismiss();
                }
            });
        }
        photoPicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so backing out of the camera, gallery or crop
        // leaves the current photo unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //图库
                case 0:
                    try {
                        // Gallery result: the picked content Uri goes to cropping. Any exception,
                        // including the one from a null intent, is only logged and ends the flow
                        // quietly.
                        photoPicker.cropImage(data.getData(), EditMyCardActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //拍照
                case 1:
                    // Camera result: the capture is expected as photoImage.jpg in the external
                    // storage root; if that file is missing, nothing further happens.
                    File imageFile = new File(Environment.getExternalStorageDirectory(), "photoImage.jpg");
                    if (imageFile.exists()) {
                        Uri imagePathUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                            imagePathUri = FileProvider.getUriForFile(EditMyCardActivity.this, "com.vellario.gttax.FileProvider", imageFile);
                        } else {    //否则使用Uri.fromFile(file)方法获取Uri
                            imagePathUri = Uri.fromFile(imageFile);
                        }
                        photoPicker.cropImage(imagePathUri, EditMyCardActivity.this);
                    }
                    break;
                case 2:
                    // Crop result: a null intent is skipped; otherwise the bitmap is read back
                    // through the picker and saved in the background.
                    if (data != null) {
                        Bitmap bitmap = photoPicker.getBitmapFromIntent(data);
                        new SaveBitmapTask().execute(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs compressBitmap off the main thread and branches on its result back on the main thread;
     * only the first bitmap passed in is used.
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the loading dialog is visible
            // for the whole save.
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return compressBitmap(params);
        }

        @Override
        protected void onPostExecute(Boolean isSaved) {
            onBitmapSaved(isSaved);
        }

        protected void onBitmapSaved(Boolean isSaved) {
            // A successful write goes straight on to uploadPhoto, which keeps the dialog open
            // until the upload or profile update finishes.
            if (isSaved) {
                uploadPhoto();
            } else {
                progressDialog.dismiss();
                showToast("保存失败，请稍后再试！");
            }
        }

        /**
         * Writes params[0] as JPEG into the content Uri. If the stream cannot be opened or written,
         * false is returned.
         */
        protected Boolean compressBitmap(Bitmap... params) {
            ByteArrayOutputStream baos = null;
            OutputStream out = null;
            try {
                //将文件输出流和图片文件绑定到一起
                out = getContentResolver().openOutputStream(photoPicker.getPhotoUri());
                if (out != null) {
                    baos = new ByteArrayOutputStream();
                    // JPEG quality starts at 100 and falls in steps of 10 until the encoded size
                    // fits.
                    int options = 100;
                    params[0].compress(Bitmap.CompressFormat.JPEG, options, baos);
                    //循环判断如果压缩后图片是否大于40kb,大于继续压缩
                    while (baos.toByteArray().length / 1024 > 40) {
                        baos.reset();//重置baos即清空baos
                        //这里压缩options%，把压缩后的数据存放到baos中
                        options -= 10;
                        params[0].compress(Bitmap.CompressFormat.JPEG, options, baos);
                        // Quality never goes below 10, so after at most nine re-encodings the
                        // result is kept even if it is still over 40 KB.
                        if (options == 10) {
                            //选择的最小值
                            break;
                        }
                    }
                    // Only the final encoding is written; each earlier, larger one was discarded
                    // by reset().
                    out.write(baos.toByteArray());
                    out.flush();
                    out.close();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns true only when the output stream could be opened; an IOException has already
            // returned false before this point.
            return out != null;
        }
    }


    public void uploadPhoto() {
        File srcFile = photoPicker.getPhotoFile();
        // The extension includes the dot and is compared case-sensitively, so "photo.jpg" passes
        // while ".JPG" is rejected.
        String extension = srcFile.getName().substring(srcFile.getName().lastIndexOf("."));
        String[] fileExtensions = new String[]{".jpeg", ".gif", ".png", ".jpg"}; // 设置文件上传可接受的类型
        boolean isValidExtension = false;
        for (String fileExtension : fileExtensions) {
            if (extension.equals(fileExtension)) {
                isValidExtension = true;
                break;
            }
        }
        if (!isValidExtension) {
            showToast("上传头像格式仅支持JPEG、GIF、PNG、JPG格式!");
            return;
        } else if (srcFile.length() > 5 * 1024 * 1000) {
            showToast("上传头像失败,头像不可大于5M!");
            return;
        }
        LogUtils.logMessage("上传头像file.name ==" + srcFile.getPath() + "file.length==" + srcFile.length());
        List<File> imageFiles = new ArrayList<File>();
        imageFiles.add(srcFile);
        try {
            String url = ApiUrls.imageUploadUrl;
            PhotoUploader photoUploader = new PhotoUploader();
            // The file list holds just this one photo, and the result comes back through the
            // callback below.
            photoUploader.upload(new PhotoUploader.PhotoUploadCallback() {
                @Override
                public void onSuccess(UploadPhotoBean response) {
                    // Any status other than "success" is reported as a network error and ends the
                    // chain.
                    if ("success".equals(response.getStatus())) {
                        try {
                            // Only the first entry of "pics" is used; a missing or empty list
                            // ends like a failed upload. Its URL becomes a 90x90 snapshot URL,
                            // which is what is saved as profileImage.
                            String pics = new JSONObject(response.getData().toString()).optString("pics");
                            List<UploadPhotoItemBean> photoItems = JSON.parseArray(pics, UploadPhotoItemBean.class);
                            String smallPhotoUrl = photoItems.get(0).getPicUrl();
                            smallPhotoUrl = SnapshotUtils.buildSnapshotUrl(smallPhotoUrl,
                                    SnapshotUtils.SnapshotType.SNAPSHOT_TYPE_M, 90, 90);
                            HashMap<String, String> infoMap = new HashMap<>();
                            infoMap.put("profileImage", smallPhotoUrl);
                            updateProfile(infoMap, smallPhotoUrl);
                        } catch (JSONException | RuntimeException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            AppHelper.showToastWithDuration(UiHelper.getString(R.string.connect_network_error), Toast.LENGTH_SHORT);
                        }
                    } else {
                        AppHelper.showToastWithDuration(UiHelper.getString(R.string.connect_network_error), Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure() {
                    // On a failed request, the local photo file is deleted before the error is
                    // shown.
                    srcFile.delete();
                    progressDialog.dismiss();
                    AppHelper.showToastWithDuration(UiHelper.getString(R.string.connect_network_error), Toast.LENGTH_SHORT);
                }
            }, url, imageFiles);
        } catch (RuntimeException e) {
            progressDialog.dismiss();
            AppHelper.showToastWithDuration(UiHelper.getString(R.string.connect_network_error), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Sends the profile change to the account edit endpoint as a POST. The imageUrl is kept so the
     * new photo is shown only after the server confirms the change.
     */
    public void updateProfile(HashMap<String, String> infoMap, final String imageUrl) {
        String token = PreferencesHelper.getInstance().getString("token");
        String userId = PreferencesHelper.getInstance().getString("server_userid");
        // The token and user id from preferences are written into the caller's map, so infoMap is
        // changed in place.
        infoMap.put("accessToken", token);
        infoMap.put("userId", userId);
        HttpHelper.requestWithToken(new HttpHelper.ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if ("success".equals(response.getStatus())) {
                    progressDialog.dismiss();
                    AppHelper.showToast("保存成功");
                    // On confirmation the thumbnail is loaded into the photo view, and the default
                    // photo drawable shows while it loads and if it fails.
                    Picasso.with(EditMyCardActivity.this).load(imageUrl).fit().placeholder(R.drawable.yh_usercenter_editdata_photo)
                            .error(R.drawable.yh_usercenter_editdata_photo).into(photoImageView);
                } else {
                    progressDialog.dismiss();
                    AppHelper.showToastWithDuration(UiHelper.getString(R.string.connect_network_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                AppHelper.showToastWithDuration(UiHelper.getString(R.string.connect_network_error), Toast.LENGTH_SHORT);
            }
        }, ApiUrls.accountEditUrl, infoMap, "http_type_post");
    }

}
