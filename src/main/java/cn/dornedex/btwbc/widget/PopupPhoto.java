package cn.dornedex.btwbc.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.utils.Constant;

/**
 * Chooser over a shaded screen: 拍照 (Constant.Type.CAMERA), 从相册选择 (PHONE) or 取消. The
 * caller opens the camera or album itself when told the type.
 */
public class PopupPhoto extends PopupWindow {
    private final Activity activity;
    private onGetTypeClckListener listener;

    public interface onGetTypeClckListener {
        void getType(Constant.Type type);

        /** Part of the listener's contract; this chooser takes no picture itself, so never calls it. */
        void getImgUri(Uri uri, File file);
    }

    public PopupPhoto(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_photo, null);
        setContentView(view);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.photo_camera).setOnClickListener(v -> choose(Constant.Type.CAMERA));
        view.findViewById(R.id.photo_album).setOnClickListener(v -> choose(Constant.Type.PHONE));
        // 取消 and a tap on the shade only close.
        view.findViewById(R.id.photo_cancel).setOnClickListener(v -> dismiss());
        view.setOnClickListener(v -> dismiss());
    }

    private void choose(Constant.Type type) {
        dismiss();
        if (listener != null) {
            listener.getType(type);
        }
    }

    public void setOnGetTypeClckListener(onGetTypeClckListener listener) {
        this.listener = listener;
    }

    /** Shows at the bottom of parent's window, unless the activity is already closing. */
    public void showPopupWindow(View parent) {
        if (!activity.isFinishing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }
}
