/*
 * Signs the user in. Phone login checks that both trimmed fields are non-empty, posts them, and on
 * status 1 stores user_id and token under Settings("login") before closing the screen. WeChat
 * login checks the client is installed, registers the app id and sends an auth request with scope
 * snsapi_userinfo and state "login"; the answer goes to the WeChat callback activity, not here.
 * The loading dialog is created once and shown only around the phone login request.
 */
package cn.dornedex.btwbc.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.Constant;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Phone and password login, or WeChat login (answered in wxapi.WXEntryActivity). A login stores
 * user_id and token in Settings("login").
 */
@Layout(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    private ImageView ivBack;
    private EditText etPhone;
    private EditText etPassword;
    private TextView tvLogin;
    private TextView tvRegister;
    private TextView tvForget;
    private TextView tvWechat;
    private SweetAlertDialog sweetAlertDialog;

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        ivBack = findViewById(R.id.iv_back);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        tvLogin = findViewById(R.id.tv_login);
        tvRegister = findViewById(R.id.tv_register);
        tvForget = findViewById(R.id.tv_forget);
        tvWechat = findViewById(R.id.tv_wechat);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
    }

    @Override
    public void setEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked first, so a form with both fields empty only asks for the
                // phone.
                if (isNull(etPhone.getText().toString().trim())) {
                    ToastUtil.myToast("请输入手机号码");
                } else if (isNull(etPassword.getText().toString().trim())) {
                    ToastUtil.myToast("请输入账号密码");
                } else {
                    Login();
                }
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(RegisterActivity.class);
            }
        });
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(ForgetPWDActivity.class);
            }
        });
        tvWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument asks the SDK to check the app signature.
                IWXAPI api = WXAPIFactory.createWXAPI(me, Constant.WECHAT_APPID, true);
                if (!api.isWXAppInstalled()) {
                    ToastUtil.myToast("您还未安装微信客户端");
                    return;
                }
                // The app id must be registered before sendReq, or the request is not sent under
                // this app.
                api.registerApp(Constant.WECHAT_APPID);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state value is returned with the WeChat answer, so the receiver can tell a
                // login from other auth requests.
                req.state = "login";
                api.sendReq(req);
            }
        });
    }

    public void Login() {
        showDialog();
        HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.Login")
                .addParameter("username", etPhone.getText().toString().trim())
                .addParameter("password", etPassword.getText().toString().trim())
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("login", new Gson().toJson(jsonMap));
                        dismissDialog();
                        if (e != null) {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        } else if (jsonMap.getInt("ret") == 200 && jsonMap.getJsonMap("data").getInt("status") == 1) {
                            JsonMap info = jsonMap.getJsonMap("data").getJsonMap("info");
                            // These two keys are what other screens read to decide whether the
                            // user is logged in and to sign their requests.
                            HeadlinesApp.Settings("login").set("user_id", info.getString("user_id"));
                            HeadlinesApp.Settings("login").set("token", info.getString("token"));
                            ToastUtil.myToast("登录成功");
                            // Closes the screen, so the user returns to whichever screen opened
                            // the login.
                            finish();
                        } else {
                            ToastUtil.myToast(jsonMap.getString("msg"));
                        }
                    }
                }).doPost();
    }

    /**
     * Not cancelable, so Back cannot close the spinner while the login request is running.
     */
    public void showDialog() {
        if (sweetAlertDialog == null) {
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText("加载中...");
            sweetAlertDialog.setCancelable(false);
        }
        sweetAlertDialog.show();
    }

    public void dismissDialog() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
