package cn.dornedex.btwbc.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import ch.ielse.view.imagewatcher.ImageWatcher;

/** Hands a Glide bitmap load (start, result, failure) on to ImageWatcher's callback. */
public class GlideSimpleTarget extends CustomTarget<Bitmap> {
    private final ImageWatcher.LoadCallback loadCallback;

    public GlideSimpleTarget(ImageWatcher.LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        loadCallback.onLoadStarted(placeholder);
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        loadCallback.onResourceReady(resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        loadCallback.onLoadFailed(errorDrawable);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
