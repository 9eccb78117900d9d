package com.vellario.gttax.widget.banner;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.vellario.gttax.utils.img.ImageLoader;

/**
 * Loads the home banner's images. The banner is given drawable ids, which are loaded through an
 * android.resource Uri; any other path is loaded as text.
 */
public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path instanceof Integer) {
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + path);
            ImageLoader.with(context).load(uri).centerCrop().into(imageView);
        } else {
            ImageLoader.with(context).load(String.valueOf(path)).centerCrop().into(imageView);
        }
    }
}
