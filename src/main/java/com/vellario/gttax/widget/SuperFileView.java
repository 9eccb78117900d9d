/*
 * Shows a file in one of two ways: as a bitmap of a PDF's first page in a full-size ImageView, or,
 * for any other type or a PDF that fails to render, by starting an app that handles a VIEW intent
 * for a FileProvider Uri. The PdfRenderer and its file descriptor stay open after a page is shown.
 * release closes them; each displayFile call runs it first, and the owner runs it when done.
 */
package com.vellario.gttax.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellario.gttax.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 文件预览控件：PDF 显示第一页，其他类型交给能打开它的应用
 */
public class SuperFileView extends FrameLayout {

    private ImageView pageImage;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageImage = new ImageView(context);
        pageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示文件
     */
    public void displayFile(File file) {
        release();
        String fileType = FileUtils.getFileType(file.getAbsolutePath());
        // A PDF that cannot be rendered falls through to the external viewer instead of leaving
        // the view empty.
        if ("pdf".equalsIgnoreCase(fileType) && showFirstPage(file)) {
            return;
        }
        //交给其他应用打开
        Uri uri = FileProvider.getUriForFile(getContext(), "com.vellario.gttax.FileProvider", file);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An unknown extension gets the wildcard type, so any viewer may offer to open the file.
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        // Lets the receiving app read the content Uri without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用 PdfRenderer 把第一页画到图片上，失败时返回 false
     */
    private boolean showFirstPage(File file) {
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            PdfRenderer.Page page = pdfRenderer.openPage(0);
            // The bitmap is twice the page size in points, so an A4 page of 595 by 842 becomes
            // 1190 by 1684 pixels, about 8 MB at four bytes a pixel.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // Rendering leaves unpainted areas transparent, so the bitmap is filled white first to
            // give the page a paper background.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The page is closed here because PdfRenderer allows only one open page at a time.
            page.close();
            pageImage.setImageBitmap(bitmap);
            return true;
        } catch (IOException | RuntimeException | LinkageError e) {
            e.printStackTrace();
            // Closes whatever was opened before the failure, so the fallback path keeps no
            // descriptor open.
            release();
            return false;
        }
    }

    /**
     * 关闭打开的文件
     */
    public void release() {
        // The renderer is closed before the descriptor it reads from.
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileDescriptor = null;
        }
    }
}
