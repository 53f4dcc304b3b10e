package cn.dornedex.btwbc.progress;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.dornedex.btwbc.R;

/** The loading dialog: a spinning progress bar over the title text. */
public class SweetAlertDialog extends Dialog {
    /** The only kind this app shows: a loading spinner. */
    public static final int PROGRESS_TYPE = 5;

    private final TextView titleText;

    /**
     * alertType is not read, so every instance is the loading spinner whatever kind is passed.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.utils_dialog);
        setContentView(R.layout.dialog_sweet_progress);
        // setContentView must run first, or this lookup finds no view.
        titleText = findViewById(R.id.sweet_title);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }
}
