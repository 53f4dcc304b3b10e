package cn.dornedex.btwbc.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dornedex.btwbc.R;

/**
 * An iOS-style confirm dialog built by chained calls: builder(), setGone(), then title, message and
 * up to two buttons, show(). Each button closes the dialog before calling its listener.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;
    private View line;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        txtTitle = view.findViewById(R.id.alert_title);
        txtMsg = view.findViewById(R.id.alert_msg);
        txtMsg.setMovementMethod(new ScrollingMovementMethod());
        btnNeg = view.findViewById(R.id.alert_neg);
        btnPos = view.findViewById(R.id.alert_pos);
        line = view.findViewById(R.id.alert_line);
        dialog = new Dialog(context, R.style.utils_dialog);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** Hides every part; the setters below show the ones given. */
    public AlertDialog setGone() {
        txtTitle.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void show() {
        // The divider only separates two buttons.
        line.setVisibility(btnNeg.getVisibility() == View.VISIBLE && btnPos.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
