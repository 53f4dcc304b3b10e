package cn.dornedex.btwbc.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/** Rounds the picture's corners by a radius given in dp. */
public class RoundTransform extends BitmapTransformation {
    private static final String ID = "cn.dornedex.btwbc.utils.RoundTransform";
    private final int radiusPx;

    public RoundTransform(Context context, int radiusDp) {
        radiusPx = Math.round(radiusDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundTransform && ((RoundTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array());
    }
}
