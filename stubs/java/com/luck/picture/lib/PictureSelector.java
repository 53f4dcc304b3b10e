// Replacement for PictureSelector 2.x's entry point, written from this app's callers: the gallery and
// camera calls hand over to the system's picker and camera (see PictureSelectionModel).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * obtainMultipleResult uses the static latest request; PictureSelector reads the list from data's
 * extras instead.
 */
public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /** The files the latest request got back, as local paths (plus compressed copies where asked). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        PictureSelectionModel request = PictureSelectionModel.last;
        return request == null ? new ArrayList<>() : request.obtain(data);
    }
}
