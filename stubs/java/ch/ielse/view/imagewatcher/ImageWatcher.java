// Replacement for ielse ImageWatcher, written from this app's callers: a full-screen pager over the
// tapped picture's list of URLs, loading through the app's Loader; a tap closes it.
package ch.ielse.view.imagewatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ImageWatcher extends FrameLayout {

    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView v, String url, int pos);
    }

    public interface Loader {
        void load(Context context, String url, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Bitmap resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    private final ViewPager pager;
    private final TextView indicator;
    private int errorImageRes;
    private Loader loader;
    private OnPictureLongPressListener longPressListener;

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    public void setTranslucentStatus(int statusBarHeight) {
        indicator.setPadding(0, statusBarHeight, 0, 0);
    }

    public void setErrorImageRes(int resId) {
        errorImageRes = resId;
    }

    public void setOnPictureLongPressListener(OnPictureLongPressListener listener) {
        longPressListener = listener;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    /** Shows urls full screen, starting at the one whose cell in imageGroup (made from urls) was tapped. */
    public void show(ImageView clicked, List<ImageView> imageGroup, List<String> urls) {
        // Opens at once with no transition from the tapped thumbnail and no pinch or drag
        // handling, unlike the ielse library, which animates the picture out of the tapped cell
        // and supports zooming.
        int index = imageGroup.indexOf(clicked);
        pager.setAdapter(new Pages(urls));
        pager.setCurrentItem(index, false);
        showIndex(index);
        setVisibility(VISIBLE);
        bringToFront();
    }

    private void dismiss() {
        setVisibility(GONE);
        pager.setAdapter(null);
    }

    private void showIndex(int position) {
        PagerAdapter adapter = pager.getAdapter();
        indicator.setText(adapter == null ? "" : (position + 1) + "/" + adapter.getCount());
    }

    private class Pages extends PagerAdapter {
        private final List<String> urls;

        Pages(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView iv = new ImageView(container.getContext());
            final String url = urls.get(position);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(v -> dismiss());
            iv.setOnLongClickListener(v -> {
                if (longPressListener != null) longPressListener.onPictureLongPress(iv, url, position);
                return true;
            });
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (loader != null) loader.load(getContext(), url, new LoadCallback() {
                @Override
                public void onResourceReady(Bitmap resource) {
                    iv.setImageBitmap(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    iv.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (errorImageRes != 0) iv.setImageResource(errorImageRes);
                    else iv.setImageDrawable(errorDrawable);
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
