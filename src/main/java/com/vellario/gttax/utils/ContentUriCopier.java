/*
 * Copies the bytes behind a content Uri into a new temp file in the app cache directory and
 * returns that file's absolute path. It returns null when the Uri is null, when no descriptor
 * comes back, or when any step throws. copyUriToFile opens a read-only descriptor and streams it
 * through a 4096-byte buffer, then relies on closeQuietly to release both streams and the
 * descriptor.
 */
package com.vellario.gttax.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContentUriCopier {
    public static String copyUriToFile(Context context,Uri uri) {
        if (uri == null) return null;
        FileInputStream in = null;
        FileOutputStream out = null;
        ParcelFileDescriptor pfd = null;
        String tempImageFileName = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                in = new FileInputStream(fd);
                // Created only after the descriptor opened, so a failed open leaves no file; the
                // suffix tmp is added without a dot, giving names like image, a generated part,
                // then tmp.
                tempImageFileName = createTempImageFile(context);
                out = new FileOutputStream(tempImageFileName);
                final byte buf[] = new byte[4096];
                int count;
                while ((count = in.read(buf)) != -1) {
                    out.write(buf, 0, count);
                }
                File file = new File(tempImageFileName);
                // The return still runs the finally block, so the output is closed before the
                // caller reads the file.
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written copy is not left in the cache.
            if (tempImageFileName != null) {
                new File(tempImageFileName).delete();
            }
        } finally {

            // Both streams and the descriptor are closed on every path. Any may still be null here.
            closeQuietly(in);
            closeQuietly(out);
            closeQuietly(pfd);
        }
        return null;
    }

    private static String createTempImageFile(Context context) throws IOException {
        File tempFile = File.createTempFile("image", "tmp", context.getCacheDir());
        return tempFile.getAbsolutePath();
    }

    /**
     * Accepts null and swallows every Throwable from close, so one failing close does not stop the
     * later ones in the finally block.
     */
    public static void closeQuietly(final Closeable closeable) {
        // Simple implementations (like ByteArrayInputStream and StringReader)
        // don't throw, and we don't care if they do.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
