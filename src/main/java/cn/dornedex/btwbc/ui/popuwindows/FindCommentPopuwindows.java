/*
 * Shows a popup for posting a comment to the moments service for the item identified by pidsn.
 * Submit first rejects blank text, then requires a non-empty user_id in the "login" settings and
 * sends the user to LoginActivity if none is found. Otherwise it builds a Parameter set, including
 * a generated sn, and posts it with a progress dialog shown. On a data.status of "1" it refreshes
 * the host screen according to its activity type and closes the popup; every failure leaves the
 * popup open with the text kept.
 */
package cn.dornedex.btwbc.ui.popuwindows;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.FindInfoActivity;
import cn.dornedex.btwbc.ui.activity.LoginActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.MineFindActivity;
import cn.dornedex.btwbc.utils.DateUtil;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.google.gson.Gson;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.util.Parameter;

import java.util.Random;

public class FindCommentPopuwindows extends PopupWindow {
    private View mainView;

    private TextView tv_close;
    private TextView tv_submit;

    private EditText et_comment;

    private ProgressDialog progressDialog;

    public FindCommentPopuwindows(Activity context,String pidsn) {
        super(context);

        mainView = LayoutInflater.from(context).inflate(R.layout.popuwindows_comment, null);
        tv_close = mainView.findViewById(R.id.tv_close);
        tv_submit = mainView.findViewById(R.id.tv_submit);

        et_comment = mainView.findViewById(R.id.et_comment);

        tv_close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text shows a toast and moves focus back to the input
                // field so the user can type straight away.
                if (TextUtils.isEmpty(et_comment.getText().toString().trim())){
                    ToastUtil.myToast("请输入你想评论的内容");
                    et_comment.requestFocus();
                }else {
                    // An empty user_id counts as logged out. The login screen is opened on top,
                    // but this popup is not dismissed, so the typed text is still there when the
                    // user returns.
                    if (TextUtils.isEmpty(HeadlinesApp.Settings("login").getString("user_id"))){
                        ToastUtil.myToast("请先登录后，在发送评论");
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }else {

                        // A new Random is made on each send. nextInt(99) yields 0 to 98 and is
                        // appended without padding, so the sn suffix is one or two digits: 7 gives
                        // "...7" and 42 gives "...42".
                        Random random = new Random();

                        progressDialog = ProgressDialog.show(context,"请稍候","请求中...");
                        Parameter parameter = new Parameter();
                        parameter.add("service","App.Momentsmx_momentsmx.Addmomentsmx");
                        parameter.add("user_id",HeadlinesApp.Settings("login").getString("user_id"));
                        parameter.add("token",HeadlinesApp.Settings("login").getString("token"));
                        parameter.add("pidsn",pidsn);
                        // serial number: token + current timestamp + random suffix
                        parameter.add("sn",HeadlinesApp.Settings("login").getString("token")+DateUtil.getCustomType2Timestamp(DateUtil.getCurrentDateNYRSFM3(),"yyyyMMddHHmmss")+random.nextInt(99));
                        parameter.add("moments",et_comment.getText().toString().trim());
                        // Sent with the static POST helper and a Parameter object rather than the
                        // builder chain used by the other comment popup; the listener runs once
                        // per send.
                        HttpRequest.POST(context,"https://api.example/",parameter,new JsonResponseListener(){

                            @Override
                            public void onResponse(JsonMap response, Exception error) {
                                Log.e("朋友圈评论发送",new Gson().toJson(response));
                                // The dialog is closed after logging and before any branch, so it
                                // goes away on both success and failure.
                                progressDialog.dismiss();
                                if (error==null){
                                    // The status is compared as the string "1" with
                                    // TextUtils.equals, which returns false for a null status, so
                                    // a missing field counts as a failed send.
                                    if (TextUtils.equals(response.getJsonMap("data").getString("status"),"1")){
                                        ToastUtil.myToast("发送成功");
                                        // Only MainActivity is given pidsn for its refresh; the
                                        // other two known hosts refresh with no argument. Any
                                        // other host gets no refresh, but the popup still closes.
                                        if (context instanceof MainActivity){
                                            ((MainActivity)context).onRefresh(pidsn);
                                        }else if (context instanceof MineFindActivity){
                                            ((MineFindActivity)context).onRefresh();
                                        }else if (context instanceof FindInfoActivity){
                                            ((FindInfoActivity)context).onRefresh();
                                        }
                                        FindCommentPopuwindows.this.dismiss();
                                    }else {
                                        ToastUtil.myToast("发送失败请重试");
                                    }
                                }else {
                                    // Network errors are logged and shown as a failure, so the user
                                    // can send again.
                                    Log.e("请求失败","1"+error.toString());
                                    ToastUtil.myToast("发送失败请重试");
                                }
                            }
                        });
                    }
                }
            }
        });

        // Sizing matches the other popups: full width, height wrapped to the content, and a
        // transparent background.
        this.setContentView(mainView);
        this.setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }
}
