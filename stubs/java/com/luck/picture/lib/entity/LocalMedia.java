// Replacement for PictureSelector 2.x's LocalMedia, written from this app's callers: one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    /** The picked file, as a local path. */
    public String getPath() {
        return path;
    }

    /** The compressed JPEG copy of a picked image (null when not asked for or not an image). */
    public String getCompressPath() {
        return compressPath;
    }
}
