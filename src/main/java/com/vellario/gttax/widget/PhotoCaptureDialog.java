/*
 * Bottom sheet offering take photo, pick local photo and cancel, together with public helpers that
 * start the camera or the Matisse image picker from the hosting BaseActivity. The click handler
 * only forwards taps to a TaskCallback (onStart, onSuccess, onFinish). takePhoto and pickFromAlbum
 * do the launching: they dismiss the dialog and start the activity with request code 1 or 0. A
 * camera shot is written under dirPath with a fresh timestamped name, and getPhotoFile rebuilds
 * that path so the caller can read the image afterwards.
 */
package com.vellario.gttax.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;

/**
 * 选取图片对话框
 */
public class PhotoCaptureDialog extends BaseDialog {

    /**
     * Labels for the three buttons: index 0 take photo, 1 local photo, 2 cancel.
     */
    private String[] texts;
    private TextView takePhotoView;
    private TextView localPhotoView;
    private TextView cancelView;
    private TaskCallback listener;

    /**
     * Directory for camera output, set once in the constructor and always ending in a separator.
     */
    private String dirPath;
    /**
     * Null until the camera permission is granted in takePhoto; after that it holds the name of
     * the latest shot.
     */
    private String fileName;

    public PhotoCaptureDialog(Context context, String[] texts, TaskCallback listener) {
        super(context);

        // Falls back to the app's files directory when external storage is not mounted. dirPath ends
        // with a separator so file names can be appended directly.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dirPath = Environment.getExternalStorageDirectory().getPath() + "/vellario/gttax/";
        } else {
            dirPath = context.getFilesDir().getPath() + "/vellario/gttax/";
        }

        File fileDir = new File(dirPath);
        // File drops the trailing separator, so the parent is the vellario directory. mkdir makes
        // one level only, hence parent before child; its result is not checked.
        File parentDir = fileDir.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        this.texts = texts;
        this.listener = listener;

        // Runs after texts is assigned, because setTexts reads it.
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
        // Anchors the window to the bottom of the screen; MyDialogAnimation supplies the window's
        // enter and exit animation.
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.MyDialogAnimation;

        takePhotoView = findView(R.id.tv_usercenter_edit_takephoto);
        localPhotoView = findView(R.id.tv_usercenter_edit_localphoto);
        cancelView = findView(R.id.tv_usercenter_edit_photo_cancel);
    }

    public void setTexts() {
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
        // Each button only notifies the callback, and nothing is dismissed or launched here: take
        // photo → onStart, local photo → onSuccess, cancel → onFinish.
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
     * context must be a BaseActivity, or the cast throws ClassCastException. The dialog closes
     * before the permission request, and the camera opens only from onGranted.
     */
    public void takePhoto(final Context context) {
        dismiss();
        final BaseActivity activity = (BaseActivity) context;
        PermissionHandler handler = new PermissionHandler() {
            @Override
            public void onGranted() {
                // A new name is made on each grant, so shots do not overwrite each other; the
                // result is dirPath + "photoImage" + current millis + ".jpg".
                fileName = "photoImage" + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = new File(dirPath + fileName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context,
                        "com.vellario.gttax.FileProvider", file) : Uri.fromFile(file));
                // Request code 1 marks the camera result in the activity's onActivityResult.
                activity.startActivityForResult(intent, 1);
            }
        };
        handler.setPermissionName(UiHelper.getString(R.string.permission_camera));
        activity.requestAppPermissions(new String[]{Manifest.permission.CAMERA}, handler);
    }

    /**
     * Has the same BaseActivity requirement as takePhoto. Closes the dialog and opens the Matisse
     * picker for a single image with request code 0.
     */
    public void pickFromAlbum(Context context) {
        dismiss();
        BaseActivity activity = (BaseActivity) context;

        // A NullPointerException thrown while building or launching the picker is swallowed, so
        // the dialog is closed but nothing opens and no callback fires.
        try {
            // Allows one image only, with no numbered selection and a portrait-locked grid, and
            // lets the user keep the original file.
            Matisse.from(activity).choose(MimeType.ofImage(), false)
                    .countable(false)
                    .maxSelectable(1)
                    .gridExpectedSize(context.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f) //显示图片的缩放倍数
                    .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                    .originalEnable(true)
                    .maxOriginalSize(10)
                    .forResult(0);
        } catch (NullPointerException e) {
            // the picker could not be opened; ignored
        }
    }

    /**
     * Meaningful only after onGranted has set fileName; before that the path ends in "null",
     * because string concatenation renders a null reference that way.
     */
    public File getPhotoFile() {
        return new File(dirPath + fileName);
    }
}
