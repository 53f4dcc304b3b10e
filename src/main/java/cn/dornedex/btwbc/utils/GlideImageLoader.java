package cn.dornedex.btwbc.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/** ImagePicker's pictures (local files) drawn with Glide at the size asked. */
public class GlideImageLoader implements ImageLoader {
    private Context appContext;

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        appContext = activity.getApplicationContext();
        Glide.with(activity).load(new File(path)).override(width, height).centerCrop().into(imageView);
    }

    /** Frees Glide's memory cache, once a picture has been drawn (before that there is none). */
    @Override
    public void clearMemoryCache() {
        if (appContext != null) {
            Glide.get(appContext).clearMemory();
        }
    }
}
