/*
 * Builds image-variant URLs by appending a size suffix, and pulls a file extension out of a path
 * or URL; ImageCompressTask uses the latter to name its outputs.
 */
package com.vellario.gttax.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片裁剪相关操作处理工具类
 */

public class SnapshotUtils {

    public enum SnapshotType {
        SNAPSHOT_TYPE_C, //!cAxB
        SNAPSHOT_TYPE_M, //!mAxB
        SNAPSHOT_TYPE_T, //!tAxB
        SNAPSHOT_TYPE_W, //!wAxB
    }

    static final Pattern URL_QUERY_PATTERN = Pattern.compile("\\S*[?]\\S*");

    /**
     * Appends !<letter><widthOrMaxSize>x<height>.jpg to url, so pic.png with SNAPSHOT_TYPE_C, 200
     * and 100 gives pic.png!c200x100.jpg.
     */
    public static String buildSnapshotUrl(String url, SnapshotType snapshotType, int widthOrMaxSize, int height) {
        String snapshotUrl;
        switch (snapshotType) {
            case SNAPSHOT_TYPE_C:
                snapshotUrl = url + "!c" + widthOrMaxSize + "x" + height + ".jpg";
                break;
            case SNAPSHOT_TYPE_M:
                snapshotUrl = url + "!m" + widthOrMaxSize + "x" + height + ".jpg";
                break;
            case SNAPSHOT_TYPE_T:
                snapshotUrl = url + "!t" + widthOrMaxSize + "x" + height + ".jpg";
                break;
            case SNAPSHOT_TYPE_W:
                snapshotUrl = url + "!w" + widthOrMaxSize + "x" + height + ".jpg";
                break;
            default:
                snapshotUrl = url + "!w" + widthOrMaxSize + "x" + height + ".jpg";
        }
        return snapshotUrl;
    }

    /**
     * Takes the last /-separated segment, cuts any query after ?, and returns the text between the
     * first and second dot: a/b.jpg?x=1 gives jpg, and c.tar.gz gives tar.
     */
    public static String getImageExtension(String url) {
        Matcher matcher = URL_QUERY_PATTERN.matcher(url);
        String[] segments = url.split("/");
        String name = segments[segments.length - 1];
        if (matcher.find()) {
            return name.split("\\?")[0].split("\\.")[1];
        } else {
            return name.split("\\.")[1];
        }
    }
}
