// Replacement for PictureSelector 2.x's PictureMimeType, written from this app's callers.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int IMAGE = 1;
    public static final int AUDIO = 3;

    public static int ofImage() {
        return IMAGE;
    }

    public static int ofAudio() {
        return AUDIO;
    }
}
