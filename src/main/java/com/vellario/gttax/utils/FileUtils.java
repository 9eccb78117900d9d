package com.vellario.gttax.utils;

/**
 * File name helpers.
 */
public class FileUtils {

    /**
     * The text after the last '.' of the path, without the dot, e.g. "a/b.pdf" gives "pdf". A path
     * with no dot gives "".
     */
    public static String getFileType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return path.substring(dot + 1);
    }
}
