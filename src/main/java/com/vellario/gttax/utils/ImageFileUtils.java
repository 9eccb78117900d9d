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

    /**
     * Returns null when the file is missing, cannot be decoded, or decoding runs out of memory.
     * These errors are only printed.
     */
    public static Bitmap loadBitmap(File path) {
        Bitmap b = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            b = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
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
        return b;
    }

    public static String getPathFromUri(Activity a, Uri u) {
        String filePath = "";
        if (u != null) {

            if (u.getScheme().toString().compareTo("content") == 0) {

                Cursor c = a.managedQuery(u, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (c != null) {

                    int column_index = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

                    if (c.getCount() > 0 && c.moveToFirst()) {

                        filePath = c.getString(column_index);

                    }
                    // The cursor comes from managedQuery, so the activity manages it. It is closed
                    // here only below API 14.
                    if(Build.VERSION.SDK_INT < 14 ) c.close();

                }

            } else if (u.getScheme().compareTo("file") == 0) {

                filePath = u.getPath();

            }
        }
        return filePath;
    }

}
