/*
 * A builder for popups. The Builder creates the window in its constructor, and each setter changes
 * that window at once and returns the builder for chaining. create() hands back the same instance
 * each time, so one builder yields a single popup.
 */
package cn.dornedex.btwbc.ui.popuwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** A popup showing a given view, made with its Builder. */
public class CommonPopupWindow extends PopupWindow {

    /**
     * Private, so popups of this type can only be made through the Builder.
     */
    private CommonPopupWindow(Context context) {
        super(context);
    }

    public static class Builder {
        private final CommonPopupWindow window;

        public Builder(Context context) {
            window = new CommonPopupWindow(context);
            // Focusable by default, so the popup takes input and Back.
            window.setFocusable(true);
            // A background is what lets a touch outside (and Back) close it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        public Builder setView(View view) {
            window.setContentView(view);
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            window.setWidth(width);
            window.setHeight(height);
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            window.setOutsideTouchable(touchable);
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            window.setAnimationStyle(animationStyle);
            return this;
        }

        public CommonPopupWindow create() {
            return window;
        }
    }
}
