/*
 * Shrinks image files over 1 MiB on a background thread by re-encoding them as JPEG at falling
 * quality, writing each result into outputDir. The list given to the constructor is updated in
 * place, with each large entry swapped for its output file. The caller reads results from that
 * same list once Callback.onEnd runs on the UI thread. The Uri arguments to execute are not read.
 */
package com.vellario.gttax.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片压缩（改变图片质量）异步任务对象
 */

public class ImageCompressTask extends AsyncTask<Uri, Integer, Boolean> {

    private String outputDir;
    private List<File> files;
    private Callback callback;

    /**
     * A null outputDir skips every file. A directory that does not exist makes each open fail into
     * the catch, so the list stays unchanged either way.
     */
    public ImageCompressTask(String outputDir, List<File> files) {
        this.outputDir = outputDir;
        this.files = files;
    }

    public interface Callback {
        void onStart();
        void onEnd();
    }

    public ImageCompressTask setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Boolean doInBackground(Uri... uris) {
        Bitmap bitmap;
        for (int i = 0; i < files.size(); i++) {
            File imageFile = files.get(i);
            // Files of 1048576 bytes or less, and null entries, stay as they are.
            if (imageFile == null || imageFile.length() <= 1024 * 1024 || outputDir == null) {
                continue;
            }
            String imagePath = imageFile.getAbsolutePath();
            String extension = SnapshotUtils.getImageExtension(imagePath);
            // The name is the Md5Utils.md5 hash of the source path plus its extension, so the same
            // source maps to the same output and a rerun overwrites it.
            String fileName = Md5Utils.md5(imagePath) + "." + extension;
            int quality = 100;
            ByteArrayOutputStream byteArrayOutputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // Opening the stream creates the output file before decoding starts, so even a
                // decode failure leaves a file for the catch to remove.
                fileOutputStream = new FileOutputStream(outputDir + "/" + fileName);
                bitmap = ImageFileUtils.loadBitmap(imageFile);
                if (bitmap == null) {
                    throw new IOException("cannot decode " + imagePath);
                }
                byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                LogUtils.logError("大小：" + (byteArrayOutputStream.toByteArray().length / 1024));
                // Each pass lowers quality by 10 and re-encodes, trying 90, 80 and so on down to
                // 10, then stops. That is at most nine passes, so the saved file can still exceed
                // 1 MiB.
                while (byteArrayOutputStream.toByteArray().length > 1024 * 1024) {
                    byteArrayOutputStream.reset();
                    quality -= 10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                    if (quality == 10) {
                        break;
                    }
                }
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // An empty or partly written output must not replace the source below.
                new File(outputDir + "/" + fileName).delete();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After a failure the catch has removed the output, so the source entry stays in the
            // list.
            File outputFile = new File(outputDir + "/" + fileName);
            if (outputFile.exists()) {
                files.set(i, outputFile);
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onCompressDone(result);
    }

    /**
     * Overridable end step called from onPostExecute; it notifies the callback once every file has
     * been handled.
     */
    protected void onCompressDone(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onEnd();
        }
    }
}
