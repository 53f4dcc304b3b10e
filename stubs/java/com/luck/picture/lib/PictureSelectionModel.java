// Replacement for PictureSelector 2.x's PictureSelectionModel, written from this app's callers: the
// options of one request. forResult opens the system's content picker (ACTION_GET_CONTENT) or camera
// (ACTION_IMAGE_CAPTURE into a file; RECORD_SOUND_ACTION for audio) with the caller's request code;
// the options stay here (the latest request) for PictureSelector.obtainMultipleResult. Options that
// only style the original library's own screens are accepted and have no effect.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private static final int MAX_SIDE = 1280;
    static PictureSelectionModel last;

    private Activity activity;
    private final Context appContext;
    private final int mimeType;
    private final boolean camera;
    private int maxSelectNum = 1;
    private boolean compress;
    private boolean crop;
    private int aspectX;
    private int aspectY;
    private int quality = 80;
    private File cameraFile;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int n) {
        maxSelectNum = n;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** With withAspectRatio, the compressed copy is centre-cropped to that ratio. */
    public PictureSelectionModel enableCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    /** JPEG quality of the compressed copy. */
    public PictureSelectionModel cropCompressQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public PictureSelectionModel theme(int styleRes) { return this; }

    public PictureSelectionModel minSelectNum(int n) { return this; }

    public PictureSelectionModel imageSpanCount(int n) { return this; }

    public PictureSelectionModel previewImage(boolean b) { return this; }

    public PictureSelectionModel isZoomAnim(boolean b) { return this; }

    public PictureSelectionModel glideOverride(int w, int h) { return this; }

    public PictureSelectionModel freeStyleCropEnabled(boolean b) { return this; }

    public PictureSelectionModel circleDimmedLayer(boolean b) { return this; }

    public PictureSelectionModel rotateEnabled(boolean b) { return this; }

    public PictureSelectionModel scaleEnabled(boolean b) { return this; }

    public PictureSelectionModel showCropFrame(boolean b) { return this; }

    public PictureSelectionModel showCropGrid(boolean b) { return this; }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) { return this; }

    public PictureSelectionModel previewEggs(boolean b) { return this; }

    public PictureSelectionModel isCamera(boolean b) { return this; }

    public void forResult(int requestCode) {
        Intent intent;
        if (camera && mimeType == PictureMimeType.IMAGE) {
            cameraFile = new File(dir("camera"), "IMG_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        } else if (camera) {
            intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType == PictureMimeType.IMAGE ? "image/*" : "audio/*")
                    .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        }
        last = this;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
        activity = null;
    }

    List<LocalMedia> obtain(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (cameraFile != null && cameraFile.length() > 0) {
            uris.add(Uri.fromFile(cameraFile));
        }
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris) {
            String path = uri == null || result.size() >= maxSelectNum ? null : localPath(uri);
            if (path != null) {
                result.add(new LocalMedia(path, compress && mimeType == PictureMimeType.IMAGE ? compressed(path) : null));
            }
        }
        return result;
    }

    /** A file: Uri's own path; anything else is copied into the cache dir. */
    private String localPath(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(appContext.getContentResolver().getType(uri));
        if (ext == null) {
            String seg = uri.getLastPathSegment();
            int dot = seg == null ? -1 : seg.lastIndexOf('.');
            ext = dot >= 0 ? seg.substring(dot + 1) : mimeType == PictureMimeType.IMAGE ? "jpg" : "mp3";
        }
        File out = new File(dir("picture_selector"), "media_" + System.nanoTime() + "." + ext);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (IOException | SecurityException e) {
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }

    /** A JPEG copy, downsampled to at most MAX_SIDE pixels a side; null if the file is not an image. */
    private String compressed(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) o.inSampleSize *= 2;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) return null;
        if (crop && aspectX > 0 && aspectY > 0) {
            int h = Math.min(b.getHeight(), b.getWidth() * aspectY / aspectX);
            int w = h * aspectX / aspectY;
            if (w > 0 && h > 0) b = Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h);
        }
        File out = new File(dir("picture_compress"), "compress_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            return b.compress(Bitmap.CompressFormat.JPEG, quality, os) ? out.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private File dir(String name) {
        File base = name.equals("camera") ? appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        File d = new File(base != null ? base : appContext.getCacheDir(), name);
        d.mkdirs();
        return d;
    }
}
