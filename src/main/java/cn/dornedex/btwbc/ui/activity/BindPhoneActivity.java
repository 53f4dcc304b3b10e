/*
 * Binds a phone number and password to the account identified by the `user_id` and `token` passed
 * in when this screen opens. `initDatas` stores those two values and wires three click handlers:
 * the code button checks the phone and calls `GetCode`, the submit area checks every input and
 * calls `BindPhone`, and back closes the screen. `GetCode` posts an SMS-code request; on success
 * it starts a background thread that counts `time` down once a second and posts `handler` messages
 * that update the button label on the main thread. `BindPhone` posts the bind request and, on
 * `ret` 200, saves the returned credentials to the "login" settings and closes both this screen
 * and `LoginActivity`.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.AppManager;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;

/**
 * 绑定手机号
 */
@Layout(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etUserid;
    private EditText etContacts;
    private EditText etPhone;
    private EditText etEmail;
    private EditText etCode;
    private TextView tvCode;
    private EditText etPassword;
    private EditText etPasswordAgin;
    private CheckBox checkbox;
    private TextView tvAgreement;
    private RelativeLayout rlRegister;
    private SweetAlertDialog sweetAlertDialog;
    private String token;
    private String user_id;

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        initView();
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // These values are sent unchanged with the bind request, so they must be read here before
        // `BindPhone` can run.
        token = parameter.getString("token");
        user_id = parameter.getString("user_id");
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is trimmed before both checks. An empty value or one rejected by
                // `MyUtils.checkMobileNumber` shows a toast and refocuses the field instead of
                // requesting a code.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    ToastUtil.myToast("请输入手机号！");
                    etPhone.requestFocus();
                } else if (!MyUtils.checkMobileNumber(etPhone.getText().toString().trim())) {
                    ToastUtil.myToast("手机号输入不正确！");
                    etPhone.requestFocus();
                } else {
                    GetCode();
                }
            }
        });
        rlRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, so each tap shows at most one
                // toast. The two password fields must match after trimming, and the agreement box
                // must be ticked, before `BindPhone` is called.
                if (isNull(etPhone.getText().toString().trim())) {
                    ToastUtil.myToast("请输入手机号码");
                } else if (isNull(etCode.getText().toString().trim())) {
                    ToastUtil.myToast("请输入验证码");
                } else if (isNull(etPassword.getText().toString().trim())) {
                    ToastUtil.myToast("请输入账号密码");
                } else if (isNull(etPasswordAgin.getText().toString().trim())) {
                    ToastUtil.myToast("请输入账号密码");
                } else if (!TextUtils.equals(etPassword.getText().toString().trim(), etPasswordAgin.getText().toString().trim())) {
                    ToastUtil.myToast("请输入两次相同密码");
                } else if (!checkbox.isChecked()) {
                    ToastUtil.myToast("请勾选服务协议");
                } else {
                    BindPhone();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends the trimmed phone, password and SMS code together with the `user_id` and `token`
     * received in `initDatas`; `from_type` is always "1".
     */
    public void BindPhone() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.ThirdLoginBindUsername")
                .addParameter("newusername", etPhone.getText().toString().trim())
                .addParameter("user_id", user_id)
                .addParameter("token", token)
                .addParameter("from_type", "1")
                .addParameter("password", etPassword.getText().toString().trim())
                .addParameter("code", etCode.getText().toString().trim())
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        // The dialog is dismissed before any branch, so it closes on success, on a
                        // server error and on a network failure alike.
                        dismissDialog();
                        if (e == null) {
                            if (jsonMap.getInt("ret") == 200) {
                                JsonMap info = jsonMap.getJsonMap("info");
                                // The server returns a new `token` and `user_id`, and these
                                // overwrite the "login" settings that other screens read (for
                                // example `CreditDetailsActivity.getData`).
                                HeadlinesApp.Settings("login").set("token", info.getString("token"));
                                HeadlinesApp.Settings("login").set("user_id", info.getString("user_id"));
                                finish();
                                // `LoginActivity` is also closed through `AppManager`, so leaving
                                // this screen does not lead back to the login form.
                                AppManager.getInstance().killActivity(LoginActivity.class);
                            } else {
                                ToastUtil.myToast(jsonMap.getString("msg"));
                            }
                        } else {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }

                    }
                }).doPost();
    }

    /**
     * Seconds left on the code-button countdown. The worker thread decrements it, the handler
     * reads it and resets it to 60, and `onDestroy` sets it to 0.
     */
    private int time = 60;

    public void GetCode() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.Getsmscode")
                .addParameter("username", etPhone.getText().toString().trim())
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        dismissDialog();
                        if (e == null) {
                            JsonMap data = jsonMap.getJsonMap("data");
                            JsonMap info = data.getJsonMap("info");
                            // Success is decided by comparing the `reason` text in `data.info`
                            // with a fixed string, not by a status code; any other reason shows
                            // `data.msg`.
                            if (TextUtils.equals(info.getString("reason"), "操作成功")) {
                                ToastUtil.myToast("发送验证码成功");
                                // The button stays disabled for the whole countdown, so no second
                                // request can start; message 1 re-enables it.
                                tvCode.setEnabled(false);
                                tvCode.setText(time + "s");
                                // Starting from 60, each pass sends message 0, sleeps one second
                                // and decrements. After 60 passes `time` reaches 0, the loop ends
                                // and message 1 restores the button. Setting `time` to 0 from
                                // another thread ends the loop after the current sleep.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        while (time > 0) {
                                            handler.sendEmptyMessage(0);
                                            if (time <= 0) {
                                                break;
                                            }
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            time--;
                                        }
                                        handler.sendEmptyMessage(1);
                                    }
                                }).start();
                            } else {
                                ToastUtil.myToast(data.getString("msg"));
                            }
                        } else {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }

                    }
                }).doPost();
    }

    /**
     * The handler is created as a field while the activity is constructed on the main thread, so
     * work sent from the countdown thread runs on the UI thread. Message 0 refreshes the seconds
     * label; message 1 restores the text, re-enables the button and resets `time` to 60 for the
     * next request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tvCode.setText(time + "s");
            } else if (msg.what == 1) {
                tvCode.setText("重新获取验证码");
                tvCode.setEnabled(true);
                time = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        time = 0;//结束倒计时线程
        // Removing queued messages keeps label updates from reaching views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        etUserid = findViewById(R.id.et_userid);
        etContacts = findViewById(R.id.et_contacts);
        etPhone = findViewById(R.id.et_phone);
        etEmail = findViewById(R.id.et_email);
        etCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        etPassword = findViewById(R.id.et_password);
        etPasswordAgin = findViewById(R.id.et_password_agin);
        checkbox = findViewById(R.id.checkbox);
        tvAgreement = findViewById(R.id.tv_agreement);
        rlRegister = findViewById(R.id.rl_register);
    }

    @Override
    public void setEvents() {

    }

    /**
     * The dialog is built once, on first use, and reused by both requests. It cannot be cancelled,
     * and its key listener consumes the back key.
     */
    public void showDialog() {
        if (sweetAlertDialog == null) {
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText("加载中...");
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setOnKeyListener(keylistener);
        }
        sweetAlertDialog.show();
    }

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The first back event (repeat count 0) is consumed. Repeats return false and get
            // default handling, where `setCancelable(false)` still keeps the dialog open.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    public void dismissDialog() {
        // The check makes the call a no-op when no dialog has been created yet or it is already
        // hidden.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
