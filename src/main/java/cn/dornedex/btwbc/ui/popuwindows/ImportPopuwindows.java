/*
 * Collects a block of text in a popup and hands the trimmed text to the host's setrichedit method,
 * with no network call. The host must be an AddHeadLineActivity because submit casts the context
 * to it. Cancel only dismisses the popup.
 */
package cn.dornedex.btwbc.ui.popuwindows;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.activity.AddHeadLineActivity;
import cn.dornedex.btwbc.utils.ToastUtil;

public class ImportPopuwindows extends PopupWindow {
    private View mainView;

    private TextView tv_cancel;
    private TextView tv_submit;

    private ProgressDialog progressDialog;

    private EditText et_info;


    public ImportPopuwindows(Activity context) {
        super(context);

        mainView = LayoutInflater.from(context).inflate(R.layout.popuwindows_import, null);
        tv_cancel = mainView.findViewById(R.id.tv_cancel);
        tv_submit = mainView.findViewById(R.id.tv_submit);

        et_info = mainView.findViewById(R.id.et_info);

        tv_cancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: a toast is shown and the popup stays
                // open.
                if (TextUtils.isEmpty(et_info.getText().toString().trim())){
                    ToastUtil.myToast("请填写要引入内容");
                }else {
                    ((AddHeadLineActivity)context).setrichedit(et_info.getText().toString().trim());
                    // Dismissed only after the host has received the text; if setrichedit throws,
                    // the popup remains on screen.
                    dismiss();
                }
            }
        });

        this.setContentView(mainView);
        this.setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
