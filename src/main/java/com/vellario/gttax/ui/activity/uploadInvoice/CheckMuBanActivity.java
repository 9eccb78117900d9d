package com.vellario.gttax.ui.activity.uploadInvoice;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.utils.FileUtils;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.http.DownloadCallback;
import com.vellario.gttax.utils.http.FileDownloader;
import com.vellario.gttax.widget.SuperFileView;

import java.io.File;

/**
 * Shows one template file. A copy already in the storage folder is reused when its name starts with
 * the template id followed by a dot; otherwise the file is downloaded.
 */
public class CheckMuBanActivity extends BaseActivity {
    private ImageView backArrow;
    private SuperFileView fileView;
    private LinearLayout photoLayout;
    private ImageView photoView;
    private Dialog loadingDialog;

    @Override
    public void initView() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        fileView = findView(R.id.superFileView);
        photoLayout = findView(R.id.photoLL);
        photoView = findView(R.id.photoIV);
    }

    @Override
    public void onItemClick(View view, int viewId) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        initView();
        setHeaderTitle("查看模板");
        backArrow.setVisibility(View.VISIBLE);
        boolean found = false;
        String downloadPath, storagePath;
        // Uses external storage when it is mounted, otherwise the app's files directory. Both get
        // the same "/vellario/gttax/" subfolder, so the lookup and the download use the same folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD卡存在
            storagePath = Environment.getExternalStorageDirectory().getPath()+ "/vellario/gttax/";
        } else {
            //SD卡不存在
            storagePath = getFilesDir().getPath()+ "/vellario/gttax/";
        }
        downloadPath = ApiUrls.templateFileUrl;
        String templateFileId = getIntent().getStringExtra("templateFileId");
        downloadPath += ("?templateFileId=" + templateFileId);
        File dirFile = new File(storagePath);
        // listFiles returns null when the folder is missing or unreadable, so that case falls
        // through to a download.
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File f : files) {
                // The trailing dot stops id "12" from matching "123.pdf", the start from matching
                // "112.pdf". The first matching file wins.
                if (f.getName().startsWith(templateFileId + ".")) {
                    showFile(f);
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            downloadTemplate(storagePath, downloadPath, templateFileId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_mu_ban;
    }

    @Override
    protected void onDestroy() {
        // Closes a download's loading dialog and releases the file viewer before the activity is
        // torn down.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        fileView.release();
        super.onDestroy();
    }

    /**
     * The loading dialog is dismissed on both the failure and success paths. A file that arrives
     * after the screen is destroyed is only kept.
     */
    private void downloadTemplate(String storagePath, String downloadPath, String templateFileId) {
        loadingDialog = UiHelper.createLoadingDialog(this, "获取模板中，请稍候...", false);
        loadingDialog.show();
        FileDownloader.getInstance().download(storagePath, downloadPath, templateFileId, new DownloadCallback() {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                AppHelper.showToast("获取模板失败");
            }

            @Override
            public void onSuccess(File file) {
                if (isDestroyed()) {
                    return;
                }
                showFile(file);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Types exactly "jpg" or "png" go to the image view, which opens a zoom screen on tap. Every
     * other type goes to SuperFileView.
     */
    private void showFile(final File file) {
        String fileType = FileUtils.getFileType(file.getAbsolutePath());
        if ("jpg".equals(fileType) || "png".equals(fileType)) {
            photoLayout.setVisibility(View.VISIBLE);
            Picasso.with(this).load(file).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).fit().into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri;
                    // From API 24 the file goes out as a content Uri from FileProvider. The
                    // authority string must match the provider declared for the app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(CheckMuBanActivity.this, "com.vellario.gttax.FileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    Intent intent = new Intent(CheckMuBanActivity.this, PhotoZoomActivity.class);
                    intent.putExtra("PhotoUri", uri);
                    startActivity(intent);
                }
            });

        } else {
            fileView.displayFile(file);
        }

    }
}
