/*
 * Bottom sheet with take photo, pick from gallery and cancel buttons, plus helpers that launch the
 * camera, the system gallery picker and an image-crop activity from the hosting BaseActivity.
 * Clicks are only forwarded to a TaskCallback. takePhoto (request code 1), pickFromGallery (code
 * 0) and cropImage (code 2) do the launching, so the activity's onActivityResult tells the results
 * apart by code. photoFile and photoUri are shared state: takePhoto and pickFromGallery set them,
 * and the getters read them back. A cropped image comes back as a bitmap in the result extras and
 * is read with getBitmapFromIntent.
 */
package com.vellario.gttax.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.base.BaseDialog;
import com.vellario.gttax.ui.listener.TaskCallback;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.permission.PermissionHandler;

import java.io.File;

/**
 * 选取图片对话框
 */
public class PhotoPickDialog extends BaseDialog {
    private String[] texts;
    private TextView takePhotoView;
    private TextView localPhotoView;
    private TextView cancelView;
    private TaskCallback listener;
    /**
     * Once set, always the fixed photoImage.jpg in the external storage root, so each new shot
     * replaces the previous one.
     */
    private File photoFile;
    private Uri photoUri;

    public PhotoPickDialog(Context context, String[] texts, TaskCallback listener) {
        super(context);
        this.texts = texts;
        this.listener = listener;
        // setTexts reads texts, so texts is assigned first; the views it fills come from initView.
        setTexts();
        bindClicks();
    }

    @Override
    public void initView() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_usercenter_edit_photo);

        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the window to the bottom of the screen with the MyDialogAnimation window
        // animation.
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.MyDialogAnimation;

        takePhotoView = findView(R.id.tv_usercenter_edit_takephoto);
        localPhotoView = findView(R.id.tv_usercenter_edit_localphoto);
        cancelView = findView(R.id.tv_usercenter_edit_photo_cancel);
    }

    public void setTexts() {
        // texts needs at least three entries: 0 take photo, 1 gallery, 2 cancel.
        takePhotoView.setText(texts[0]);
        localPhotoView.setText(texts[1]);
        cancelView.setText(texts[2]);
    }

    public void bindClicks() {
        takePhotoView.setOnClickListener(this);
        localPhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        // Only notifies the callback: take photo → onStart, gallery → onSuccess, cancel →
        // onFinish. Nothing is dismissed or launched here.
        switch (v.getId()) {
            case R.id.tv_usercenter_edit_takephoto:
                if (listener != null)
                    listener.onStart();
                break;
            case R.id.tv_usercenter_edit_localphoto:
                if (listener != null)
                    listener.onSuccess();
                break;
            case R.id.tv_usercenter_edit_photo_cancel:
                if (listener != null)
                    listener.onFinish();
                break;
            default:
                break;
        }
    }

    /**
     * context must be a BaseActivity, or the cast fails. The dialog closes before CAMERA is
     * requested, and the camera starts only in onGranted.
     */
    public void takePhoto(final Context context) {
        dismiss();
        final BaseActivity activity = (BaseActivity) context;
        PermissionHandler handler = new PermissionHandler() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoFile = new File(Environment.getExternalStorageDirectory(), "photoImage.jpg"); //到sd卡中寻找
                // The camera writes its shot to photoImage.jpg in the external storage root, so
                // it is launched once that folder is there.
                if (photoFile.getParentFile().exists() || photoFile.getParentFile().mkdirs()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        photoUri = FileProvider.getUriForFile(context, "com.vellario.gttax.FileProvider", photoFile);
                    else
                        photoUri = Uri.fromFile(photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Request code 1 identifies the camera result; if the folder could not be
                    // made, nothing is launched.
                    activity.startActivityForResult(intent, 1);
                }
            }
        };
        handler.setPermissionName(UiHelper.getString(R.string.permission_camera));
        activity.requestAppPermissions(new String[]{Manifest.permission.CAMERA}, handler);
    }

    /**
     * Has the same BaseActivity requirement. Closes the dialog and opens the system picker for any
     * image type with request code 0; the chosen image arrives as the result intent's data.
     */
    public void pickFromGallery(Context context) {
        dismiss();
        BaseActivity activity = (BaseActivity) context;
        // Points photoFile and photoUri at the same fixed path the camera uses, so the getters are
        // non-null after this call too.
        photoFile = new File(Environment.getExternalStorageDirectory(), "photoImage.jpg");
        photoUri = FileProvider.getUriForFile(context, "com.vellario.gttax.FileProvider", photoFile);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Expects a BaseActivity context. Asks an activity that handles the crop action to cut uri,
     * with the result coming back under request code 2.
     */
    public void cropImage(Uri uri, Context context) {

        BaseActivity activity = (BaseActivity) context;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The 1:1 aspect fixes a square frame, and outputX/outputY scale the result to 300×300
        // pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data asks for the cropped bitmap in the result extras under "data", which is
        // where getBitmapFromIntent reads it.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Returns null when the intent carries no extras or no "data" entry; the generic getParcelable
     * casts the value to Bitmap.
     */
    public Bitmap getBitmapFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            return bundle.getParcelable("data");
        }
        return null;
    }

    /**
     * null until takePhoto has started the camera or pickFromGallery has run.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }

    /**
     * Null until takePhoto's onGranted or pickFromGallery has run; the file exists on disk only
     * after the camera has written to it.
     */
    public File getPhotoFile() {
        return photoFile;
    }
}
