// Replacement for lzy ImagePicker's ImageLoader, written from this app's callers: how the picker
// would draw a local picture (the app's GlideImageLoader implements it).
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
