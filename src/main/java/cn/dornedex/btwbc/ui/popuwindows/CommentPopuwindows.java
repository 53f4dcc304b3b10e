/*
 * Shows a full-width popup where the user types a comment and posts it to the backend comment
 * service, either as a plain comment or, when comid is non-empty, with comid sent as well. The
 * submit handler trims the input and picks one of two near-identical request branches. Each branch
 * shows a progress dialog, reads user_id and token from the "login" settings and posts pid, sid
 * and the text. Its response listener closes the dialog and decides the outcome. Only on success
 * does it toast the server message, call OnRefrsh on the host and close the popup; the host must
 * be a HeadInfoActivity because that call casts the context.
 */
package cn.dornedex.btwbc.ui.popuwindows;

import android.app.Activity;
import android.app.ProgressDialog;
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
import cn.dornedex.btwbc.ui.activity.HeadInfoActivity;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.google.gson.Gson;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;

public class CommentPopuwindows extends PopupWindow {
    private View mainView;

    private TextView tv_close;
    private TextView tv_submit;

    private EditText et_comment;

    /**
     * Shared between the submit handler and the response callbacks: each submit stores a new
     * dialog here, and the callback dismisses whatever dialog this field holds when the response
     * arrives.
     */
    private ProgressDialog progressDialog;

    public CommentPopuwindows(Activity context,String pid,String sid,String comid) {
        super(context);

        // Inflated with a null parent, so the size comes from the setWidth and setHeight calls at
        // the end of the constructor rather than from the layout root.
        mainView = LayoutInflater.from(context).inflate(R.layout.popuwindows_comment, null);
        tv_close = mainView.findViewById(R.id.tv_close);
        tv_submit = mainView.findViewById(R.id.tv_submit);

        et_comment = mainView.findViewById(R.id.et_comment);

        // Logs pid and sid at error level each time the popup is built, which makes the target ids
        // visible in logcat.
        Log.e("info",pid+"  "+sid);

        tv_close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Trimming first means whitespace-only input counts as empty: for example "   "
                // shows the prompt toast and sends no request.
                if (!TextUtils.isEmpty(et_comment.getText().toString().trim())){
                    // TextUtils.isEmpty treats both null and "" as empty, so either value of comid
                    // takes the branch that sends no comid parameter.
                    if (TextUtils.isEmpty(comid)){
                        progressDialog = ProgressDialog.show(context, "请稍候", "请求中...");
                        // The credentials are read from the "login" settings at click time, not
                        // when the popup is built, so a login that changes while the popup is open
                        // is picked up.
                        HttpRequest.build(context,"https://api.example/")
                                .addHeaders("Charset","UTF-8")
                                .addParameter("service","App.Phaiapicomment_Phaiapicomment.AddPhaiapicomment")
                                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                                .addParameter("pid",pid)
                                .addParameter("sid",sid)
                                .addParameter("comment",et_comment.getText().toString().trim())
                                .setJsonResponseListener(new JsonResponseListener() {
                                    @Override
                                    public void onResponse(JsonMap response, Exception error) {
                                        // The dialog is dismissed before any check, so it closes
                                        // on network errors and on rejected comments alike.
                                        progressDialog.dismiss();
                                        Log.e("main", new Gson().toJson(response));
                                        // A non-null error means the request itself failed: only
                                        // the network toast is shown and the popup stays open with
                                        // the text intact for a retry.
                                        if (error==null){
                                            // Success needs two checks: ret 200 on the outer
                                            // envelope and status 1 inside data. Failing either
                                            // one shows the same retry toast and leaves the popup
                                            // open.
                                            if (response.getInt("ret")==200){
                                                JsonMap jsonMap = response.getJsonMap("data");
                                                if (jsonMap.getInt("status")==1){
                                                    // The toast text is taken from data.info.msg in the
                                                    // response, so the server chooses the success
                                                    // message.
                                                    ToastUtil.myToast(jsonMap.getJsonMap("info").getString("msg"));
                                                    ((HeadInfoActivity)context).OnRefrsh();
                                                    // The qualified this names the popup; the call runs
                                                    // inside the anonymous listener.
                                                    CommentPopuwindows.this.dismiss();
                                                }else {
                                                    ToastUtil.myToast("评论失败请重试");
                                                }

                                            }else {
                                                ToastUtil.myToast("评论失败请重试");
                                            }
                                        }else {
                                            ToastUtil.myToast("请求失败请检查网络后重试");
                                        }
                                    }
                                })
                                .doPost();
                    }else {
                        // Same request and response handling as the branch above, except that
                        // comid is also sent.
                        progressDialog = ProgressDialog.show(context, "请稍候", "请求中...");
                        HttpRequest.build(context,"https://api.example/")
                                .addHeaders("Charset","UTF-8")
                                .addParameter("service","App.Phaiapicomment_Phaiapicomment.AddPhaiapicomment")
                                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                                .addParameter("pid",pid)
                                .addParameter("sid",sid)
                                .addParameter("comid",comid)
                                .addParameter("comment",et_comment.getText().toString().trim())
                                .setJsonResponseListener(new JsonResponseListener() {
                                    @Override
                                    public void onResponse(JsonMap response, Exception error) {
                                        progressDialog.dismiss();
                                        Log.e("main", new Gson().toJson(response));
                                        if (error==null){
                                            if (response.getInt("ret")==200){
                                                JsonMap jsonMap = response.getJsonMap("data");
                                                if (jsonMap.getInt("status")==1){
                                                    ToastUtil.myToast(jsonMap.getJsonMap("info").getString("msg"));
                                                    ((HeadInfoActivity)context).OnRefrsh();
                                                    CommentPopuwindows.this.dismiss();
                                                }else {
                                                    ToastUtil.myToast("评论失败请重试");
                                                }

                                            }else {
                                                ToastUtil.myToast("评论失败请重试");
                                            }
                                        }else {
                                            ToastUtil.myToast("请求失败请检查网络后重试");
                                        }
                                    }
                                })
                                .doPost();
                    }
                }else {
                    ToastUtil.myToast("请输入您要评论的内容");
                }
            }
        });

        // The content view is attached after all listeners are wired. It fills the width and wraps
        // its height, and the transparent background lets the layout's own background show.
        this.setContentView(mainView);
        this.setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
