package com.vellario.gttax.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapCompressUtils {

    /**
     * 压缩图片（质量压缩）
     *
     * @param filePath
     * @return "" when the file is missing or holds no decodable picture
     */
    public static String encodeImageToBase64(String filePath) {
        Bitmap bitmap = decodeSampledBitmap(filePath);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality is 40. Base64.DEFAULT inserts line breaks into the output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * options is not read. width and height are the image's real size. Example: 4000x3000
     * gives round(3000/1920)=2 and round(4000/1080)=4, and the smaller one, 2, is used. A result
     * of 0 decodes at full size, because BitmapFactory treats values below 1 as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int width, int height) {
        //如果实际宽高比最大宽高(1080x1920)大，需要采样，其目的是为了避免OOM，在节约内存的基础上，保证图片的加载
        int inSampleSize = 1;

        if (height > 1920 || width > 1080) {
            // 计算实际宽高和目标宽高的比率
            int heightRatio = Math.round(height / 1920.0f);
            int widthRatio = Math.round(width / 1080.0f);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
    public static Bitmap decodeSampledBitmap(String filePath) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        //这个isjustdecodebounds很重要
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in. No bitmap is
        // allocated.
        BitmapFactory.decodeFile(filePath, options);
        //调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, options.outWidth, options.outHeight);
        //使用获取到的inSampleSize值再次解析图片，获取压缩后的图片
        options.inJustDecodeBounds = false;
        // RGB_565 uses half the memory of ARGB_8888 but drops alpha.
        options.inPreferredConfig= Bitmap.Config.RGB_565;
        options.inDither=true;
        return BitmapFactory.decodeFile(filePath,options);
    }
}
