/*
 * Feeds a NineGridView: getCount reports how many URLs there are, and createImageView builds a new
 * center-cropped view for one position and starts its Glide load. Views are not reused, so each
 * call makes a fresh view and a fresh request.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import cn.dornedex.btwbc.widget.NineGridView;

/** The pictures of a NineGridView: one ImageView per URL, loaded by Glide with the given options. */
public class NineImageAdapter implements NineGridView.Adapter {
    private final Context context;
    private final RequestOptions requestOptions;
    private final DrawableTransitionOptions transitionOptions;
    /**
     * Kept by reference, so later changes to the caller's list change getCount and what each
     * position loads.
     */
    private final List<String> urls;

    public NineImageAdapter(Context context, RequestOptions requestOptions,
                            DrawableTransitionOptions transitionOptions, List<String> urls) {
        this.context = context;
        this.requestOptions = requestOptions;
        this.transitionOptions = transitionOptions;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public ImageView createImageView(int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The light grey fill shows until Glide has loaded the picture.
        imageView.setBackgroundColor(0xFFF0F0F0);
        Glide.with(context).load(urls.get(position)).apply(requestOptions).transition(transitionOptions).into(imageView);
        return imageView;
    }
}
