/*
 * Turns image sources into usable forms. loadBitmap decodes a whole file at full size and returns
 * null when the file is missing, cannot be decoded, or decoding runs out of memory. getPathFromUri
 * resolves content and file Uris to a filesystem path and returns an empty string for anything
 * else.
 */
package com.vellario.gttax.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageFileUtils {
    static Bitmap cachedBitmap;

    public static Bitmap loadBitmap(File path) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {

            }
        }
        return bitmap;
    }

    public static String getPathFromUri(Activity activity, Uri uri) {
        String filePath = "";
        if (uri != null) {

            if (uri.getScheme().compareTo("content") == 0) {

                // Asks only for the DATA column; the first row's value becomes the path, so an
                // empty cursor leaves the result empty.
                Cursor cursor = activity.managedQuery(uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {

                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                        filePath = cursor.getString(columnIndex);

                    }
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) cursor.close();

                }

            } else if (uri.getScheme().compareTo("file") == 0) {

                // For file Uris the path part is returned as it stands, without checking that the
                // file exists.
                filePath = uri.getPath();

            }
        }
        return filePath;
    }

}
