// Replacement for Android-PickerView 3.x's OptionsPickerView, written from this app's callers: a dialog
// with the app's layout (its own buttons) above a wheel (NumberPicker) of the options.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    private final Dialog dialog;
    private final NumberPicker wheel;
    private final OnOptionsSelectListener listener;
    private int count;

    private OptionsPickerView(Builder b) {
        listener = b.listener;
        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (b.layoutRes != 0) {
            View custom = LayoutInflater.from(b.context).inflate(b.layoutRes, root, false);
            root.addView(custom);
            if (b.customListener != null) b.customListener.customLayout(custom);
        }
        wheel = new NumberPicker(b.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(b.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    public void setPicker(List<?> options) {
        count = options == null ? 0 : options.size();
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) labels[i] = String.valueOf(options.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, count - 1));
        // Labels are String.valueOf of each option, whereas the library uses getPickerViewText for
        // items that implement IPickerViewData.
        if (count > 0) wheel.setDisplayedValues(labels);
        wheel.setValue(0);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the wheel's current option to the listener (nothing when there are no options). */
    public void returnData() {
        // Always reports 0 for the second and third options and a null view, whereas the library
        // passes the positions of up to three linked wheels and the clicked view.
        if (count > 0 && listener != null) listener.onOptionsSelect(wheel.getValue(), 0, 0, null);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean outSideCancelable = true;
        private boolean isDialog;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        /** true: a centred dialog; false: docked at the bottom of the screen. */
        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
