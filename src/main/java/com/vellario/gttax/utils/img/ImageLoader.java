/*
 * Builds one Picasso request per loader through chained calls: a load method creates the request,
 * the option methods change it in place, and into starts it for the view. The optional circle crop
 * cuts the centred square out of the decoded image and paints it through a round mask onto a new
 * bitmap.
 */
package com.vellario.gttax.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Image loading on Picasso: ImageLoader.with(context).load(source), then any of placeholder,
 * error, centerCrop and circleCrop, then into(imageView).
 */
public class ImageLoader {

    private Picasso picasso;
    /**
     * Null until one of the load methods runs, so every option method and into must come after a
     * load.
     */
    private RequestCreator request;

    private ImageLoader(Context context) {
        picasso = Picasso.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /**
     * A null or empty path shows the placeholder.
     */
    public ImageLoader load(String path) {
        request = picasso.load(TextUtils.isEmpty(path) ? null : path);
        return this;
    }

    public ImageLoader load(File file) {
        request = picasso.load(file);
        return this;
    }

    public ImageLoader load(Uri uri) {
        request = picasso.load(uri);
        return this;
    }

    public ImageLoader placeholder(int drawableRes) {
        request.placeholder(drawableRes);
        return this;
    }

    public ImageLoader error(int drawableRes) {
        request.error(drawableRes);
        return this;
    }

    /**
     * Scales the image to fill the view, cropping what does not fit.
     */
    public ImageLoader centerCrop() {
        request.fit().centerCrop();
        return this;
    }

    /**
     * Crops the middle square of the image to a circle.
     */
    public ImageLoader circleCrop() {
        request.transform(new CircleTransformation());
        return this;
    }

    public void into(ImageView imageView) {
        request.into(imageView);
    }

    private static class CircleTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // The square side is the shorter edge: a 400x300 image gives size 300, an x offset of
            // (400 - 300) / 2 = 50 and a y offset of 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // createBitmap can hand back the source itself when the crop covers the whole image,
            // so the square is recycled only when it is a separate bitmap; Picasso expects the
            // source to be recycled once a new bitmap is returned.
            if (square != source) {
                square.recycle();
            }
            source.recycle();
            return circle;
        }

        @Override
        public String key() {
            // Picasso adds this key to the cache key, so circle-cropped results are cached apart
            // from uncropped ones of the same source.
            return "circleCrop";
        }
    }
}
