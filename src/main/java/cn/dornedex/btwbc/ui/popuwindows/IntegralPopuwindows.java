/*
 * Shows the given info text in a full-width popup with a transparent background. It wires no click
 * handlers of its own.
 */
package cn.dornedex.btwbc.ui.popuwindows;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import cn.dornedex.btwbc.R;

public class IntegralPopuwindows extends PopupWindow {
    private View mainView;

    private TextView tv_integral;

    public IntegralPopuwindows(Activity activity,String info) {
        super(activity);
        mainView = LayoutInflater.from(activity).inflate(R.layout.popuwindows_integral,null);
        tv_integral = mainView.findViewById(R.id.tv_integral);
        // The text is set once here, and the popup keeps no reference to change it later, so new
        // text needs a new popup.
        tv_integral.setText(info);
        this.setContentView(mainView);
        this.setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
