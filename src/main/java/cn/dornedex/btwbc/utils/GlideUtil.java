package cn.dornedex.btwbc.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Glide loads into an ImageView, its Context taken from the view. url may be a local file path. */
public class GlideUtil {

    public static void loadImage(String url, int placeholderRes, ImageView iv) {
        loadImageSize(url, placeholderRes, placeholderRes, iv);
    }

    /** As loadImage, with separate placeholder and error pictures; an empty url shows the error one. */
    public static void loadImageSize(String url, int placeholderRes, int errorRes, ImageView iv) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(iv).clear(iv);
            iv.setImageResource(errorRes);
            return;
        }
        Glide.with(iv).load(url).placeholder(placeholderRes).error(errorRes).into(iv);
    }
}
