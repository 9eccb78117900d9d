/*
 * Photo picker panel that collects image Uris from the camera or from the Matisse gallery picker,
 * shows them in a three-column grid, and turns them back into Files for upload. The host activity
 * must be set with setBaseActivity before any picker or file method runs, because permission
 * requests, intents and Uri resolution all go through it. The imageUris and deletedIds lists are
 * handed to PhotoAdapter, and getDeleteFileIds joins deletedIds into one string.
 */
package com.vellario.gttax.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.adapter.PhotoAdapter;
import com.vellario.gttax.utils.ImageFileUtils;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.permission.PermissionHandler;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadPhotoLinearLayout extends LinearLayout implements View.OnClickListener {

    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private List<Uri> imageUris;
    private PhotoAdapter adapter;
    /**
     * This list is public and passed by reference to the adapter, and getDeleteFileIds reads
     * whatever it holds at call time.
     */
    public List<String> deletedIds = new ArrayList<>();

    private String photoFileName;
    private String storageDir;
    /**
     * Raised when either picker is opened and lowered in addImages, so callers can tell a pick is
     * in progress.
     */
    public boolean takingPhoto;
    private BaseActivity activity;

    public UploadPhotoLinearLayout(Context context) {
        super(context);
        initViews(context);
    }

    public UploadPhotoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UploadPhotoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Photos go under external storage when it is mounted, otherwise under the app's internal
        // files directory. The trailing slash lets file names be appended directly.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageDir = Environment.getExternalStorageDirectory().getPath() + "/vellario/gttax/";
        } else {
            storageDir = context.getFilesDir().getPath() + "/vellario/gttax/";
        }
        File storageFile = new File(storageDir);
        File vellarioFile = storageFile.getParentFile();
        // mkdir creates one level only, so the vellario parent has to exist before the gttax folder.
        if (!vellarioFile.exists()) {
            vellarioFile.mkdir();
        }
        if (!storageFile.exists()) {
            storageFile.mkdir();
        }


        View view = LayoutInflater.from(context).inflate(R.layout.view_base_upload_img_template, this, true);
        emptyLayout = view.findViewById(R.id.llt_base_upload_emptyLL);
        recyclerView = view.findViewById(R.id.rv_base_upload_invoiceRV);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        imageUris = new ArrayList<>();
        // The adapter receives the same list instance, which is why the delete callback can check
        // imageUris.size() to decide when the empty placeholder returns.
        adapter = new PhotoAdapter(context, imageUris, deletedIds);
        adapter.setOnPhotoDeletedListener(new PhotoAdapter.OnPhotoDeletedListener() {
            @Override
            public void onPhotoDeleted() {
                if (imageUris.size() == 0) {
                    setEmptyVisible(true);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        TextView camaraTV = view.findViewById(R.id.camaraTV);
        TextView pictureTV = view.findViewById(R.id.pictureTV);
        camaraTV.setOnClickListener(this);
        pictureTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camaraTV:
                takingPhoto = true;
                openCamera();
                break;
            case R.id.pictureTV:
                takingPhoto = true;
                openGallery();
                break;
        }
    }

    public void openCamera() {
        PermissionHandler handler = new PermissionHandler() {
            @Override
            public void onGranted() {
                // The millisecond timestamp keeps each capture's file name distinct, and
                // photoFileName is kept so getTakePhoto can rebuild the same Uri later.
                photoFileName = "photoImage" + System.currentTimeMillis() + ".jpg";
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri;
                File file = new File(storageDir + photoFileName);
                // From Android N a file Uri cannot be handed to another app, so a FileProvider
                // content Uri is used. The authority string must match the provider declared for
                // this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //通过FileProvider创建一个content类型的Uri,进行兼容
                    uri = FileProvider.getUriForFile(activity, "com.vellario.gttax.FileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 1 identifies the camera result in the activity's onActivityResult.
                activity.startActivityForResult(takeIntent, 1);
            }
        };
        handler.setPermissionName(UiHelper.getString(R.string.permission_camera));
        String[] permissions = {Manifest.permission.CAMERA};
        // The capture intent is fired only from onGranted, after the activity's permission request
        // grants CAMERA.
        activity.requestAppPermissions(permissions, handler);
    }

    public void openGallery() {
        // Opens Matisse for images only, at most 9 per pick, with result request code 0. A
        // NullPointerException during setup is swallowed, so no picker opens.
        try {
            Matisse.from(activity)
                    .choose(MimeType.ofImage(), false)
                    .countable(true)
                    .maxSelectable(9)
                    .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                    .originalEnable(true)
                    .maxOriginalSize(10)
                    .forResult(0);
        } catch (NullPointerException ignored) {

        }
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    /**
     * Rebuilds the Uri from storageDir and the photoFileName last set in onGranted, so it points
     * at the most recent capture.
     */
    public Uri getTakePhoto() {
        File file = new File(storageDir + photoFileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri,进行兼容
            return FileProvider.getUriForFile(activity, "com.vellario.gttax.FileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Toggles between the empty placeholder and the grid, so exactly one of them is visible after
     * each call.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            emptyLayout.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    public void addImages(List<Uri> unCompressUris) {
        // Null or empty input leaves the grid unchanged but still clears takingPhoto, so a pick
        // that returns nothing also ends the in-progress state.
        if (unCompressUris != null && unCompressUris.size() > 0) {
            setEmptyVisible(false);
            imageUris.addAll(unCompressUris);
            adapter.notifyDataSetChanged();
        }
        takingPhoto = false;
    }

    public List<File> getFileList() {
        List<File> files = new ArrayList<>();
        for (Uri uri : imageUris) {
            File file;
            // Provider Uris end with the file name written under storageDir, so the last path
            // segment is joined back onto storageDir; for example, a Uri ending in
            // /photoImage123.jpg maps to storageDir + photoImage123.jpg. All other Uris are
            // resolved to a path by ImageFileUtils.
            if (uri.toString().contains("com.vellario.gttax.FileProvider")) {
                String fileName = uri.toString().substring(uri.toString().lastIndexOf("/") + 1);
                file = new File(storageDir + fileName);
            } else {
                file = new File(ImageFileUtils.getPathFromUri(activity, uri));
            }
            files.add(file);
        }
        return files;
    }

    public String getDeleteFileIds() {
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas and no trailing comma; for example, ["4", "9"] gives "4,9",
        // and an empty list gives an empty string.
        for (int i = 0; i < deletedIds.size(); i++) {
            if (i != deletedIds.size() - 1) {
                sb.append(deletedIds.get(i)).append(",");
            } else {
                sb.append(deletedIds.get(i));
            }
        }
        return sb.toString();
    }
}
