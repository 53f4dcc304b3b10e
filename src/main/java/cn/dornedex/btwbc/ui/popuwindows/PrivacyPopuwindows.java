/*
 * Shows the consent popup. Accepting writes false under the given key and closes the popup.
 * Refusing finishes the host activity and writes nothing, so the stored value for the key stays as
 * it was. The privacy and service links both open policyActivity with no extras, so they lead to
 * the same screen.
 */
package cn.dornedex.btwbc.ui.popuwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.activity.policyActivity;

/**
 * Consent popup; key is the preference key that records acceptance in the "jbttBoss" file.
 */
public class PrivacyPopuwindows extends PopupWindow {
    private View mainView;

    private TextView tv_submit;
    private TextView tv_refuse;
    private TextView tv_privacy;
    private TextView tv_service;

    private SharedPreferences preferences;

    public PrivacyPopuwindows(Activity context, String key) {
        super(context);

        mainView = LayoutInflater.from(context).inflate(R.layout.popuwindows_privacy,null);
        tv_submit = mainView.findViewById(R.id.tv_submit);
        tv_privacy = mainView.findViewById(R.id.tv_privacy);
        tv_refuse = mainView.findViewById(R.id.tv_refuse);
        tv_service = mainView.findViewById(R.id.tv_service);

        // The preferences file is opened once in the constructor, and accept reuses it.
        preferences = context.getSharedPreferences("jbttBoss",Context.MODE_PRIVATE);

        tv_submit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                // Accepting stores false under key, so the reading code must treat false as "no
                // need to show again".
                editor.putBoolean(key, false);
                // commit writes synchronously, so the accepted flag is on disk before the popup is
                // dismissed on the next line.
                editor.commit();
                dismiss();
            }
        });

        tv_refuse.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only the host activity is finished; the popup is not dismissed and the
                // preference is not touched.
                context.finish();
            }
        });

        tv_service.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Starts policyActivity with a bare intent, the same one the privacy link uses.
                context.startActivity(new Intent(context, policyActivity.class));
            }
        });

        tv_privacy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, policyActivity.class));
            }
        });

        this.setContentView(mainView);
        this.setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
