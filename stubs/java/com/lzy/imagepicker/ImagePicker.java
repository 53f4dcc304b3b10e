// Replacement for lzy ImagePicker's ImagePicker, written from this app's callers: the shared picker
// settings. The app configures it but never opens the picker (it picks through PictureSelector),
// so nothing reads the settings back and they are not kept.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setCrop(boolean crop) {
    }

    public void setMultiMode(boolean multiMode) {
    }

    public void setShowCamera(boolean showCamera) {
    }

    public void setImageLoader(ImageLoader imageLoader) {
    }
}
