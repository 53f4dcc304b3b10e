/*
 * Registration screen: the user enters a phone number, requests an SMS verification code, types
 * the password twice, ticks the agreement box and submits. GetCode and Register each post a form
 * to the same API with a different service parameter. Each shows the shared progress dialog while
 * the request runs and dismisses it first thing in the response callback. After a code is sent, a
 * background thread counts the shared field time down once per second and posts messages to
 * handler, which updates tvCode on the main thread; onDestroy ends that loop by zeroing time.
 * initView must have run before the listeners in initViews and initDatas are attached, as they
 * call methods on the fields it fills.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.widget.AlertDialog;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.AppManager;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;

@Layout(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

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
    private LinearLayout llLogin;
    /**
     * Seconds left in the verification-code countdown. 60 is both the start value and the value
     * handleMessage restores when the countdown ends. The background thread decrements it while
     * handler reads it for the label.
     */
    private int time = 60;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views. A what of 0 is a tick that shows the remaining seconds. A what of 1 marks the end: it
     * restores the button text, re-enables the button and resets time to 60 so the next request
     * starts a fresh countdown.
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
        // Drops any tick or end message still queued, so handleMessage does not run against a
        // destroyed activity's views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * Created lazily by showDialog and reused for every request on this screen.
     */
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Attached to the progress dialog. A first BACK press (repeat count 0) returns true, so it is
     * consumed and the dialog stays open while a request runs. Any other key, or a repeated BACK,
     * returns false and is handled normally.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                return true;

            } else {

                return false;

            }

        }

    };

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        initView();

        // Checks the phone number before asking for a code: first for empty input, then for format
        // via MyUtils.checkMobileNumber. Each failure shows a toast and moves focus back to the
        // phone field without sending a request.
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // Checks run in order and stop at the first failure with a toast: phone, code, password,
        // repeated password, equality of the two trimmed passwords, then the agreement checkbox.
        // Register is called only when all of them pass.
        rlRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNull(etPhone.getText().toString().trim())) {
                    ToastUtil.myToast("请输入手机号码");
                    return;
                }
                if (isNull(etCode.getText().toString().trim())) {
                    ToastUtil.myToast("请输入验证码");
                    return;
                }
                if (isNull(etPassword.getText().toString().trim())) {
                    ToastUtil.myToast("请输入账号密码");
                    return;
                }
                if (isNull(etPasswordAgin.getText().toString().trim())) {
                    ToastUtil.myToast("请输入账号密码");
                    return;
                }
                if (!TextUtils.equals(etPassword.getText().toString().trim(),etPasswordAgin.getText().toString().trim())) {
                    ToastUtil.myToast("请输入两次相同密码");
                    return;
                }
                if (!checkbox.isChecked()){
                    ToastUtil.myToast("请勾选服务协议");
                    return;
                }
                Register();
            }
        });
        // Going back to login just closes this screen.
        llLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私政策
                final AlertDialog agreementDialog = new AlertDialog(me).builder();
                agreementDialog.setGone().setTitle("服务声明")
                        .setMsg(getString(R.string.privacy_tips))
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                agreementDialog.dismiss();
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    @Override
    public void setEvents() {

    }

    /**
     * Posts the trimmed phone as username (with ismobile set to 1), the password and the code. A
     * ret of 200 counts as success: it closes this screen and also kills LoginActivity through
     * AppManager. Any other ret shows the server's msg. A non-null error means the request itself
     * failed, and a generic network toast is shown instead.
     */
    public void Register() {
        showDialog();
        HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.Register")
                .addParameter("username", etPhone.getText().toString().trim())
                .addParameter("ismobile", "1")
                .addParameter("password", etPassword.getText().toString().trim())
                .addParameter("code", etCode.getText().toString().trim())
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception error) {
                        dismissDialog();
                        // Logs the whole response as JSON under tag main before it is checked.
                        Log.e("main",new Gson().toJson(jsonMap));
                        if (error == null) {
                            if (jsonMap.getInt("ret") == 200) {
                                ToastUtil.myToast("注册成功");
                                finish();
                                AppManager.getInstance().killActivity(LoginActivity.class);
                            } else {
                                Log.e("main",new Gson().toJson(jsonMap));
                                ToastUtil.myToast(jsonMap.getString("msg"));
                            }
                        } else {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }
                    }
                }).doPost();
    }

    /**
     * Asks the server to send an SMS code to the trimmed phone number. Success is decided by
     * data.info.reason matching one fixed string, not by ret. On a match the button is disabled
     * and the countdown starts; otherwise data.msg is shown.
     */
    public void GetCode() {
        showDialog();
        HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.Getsmscode")
                .addParameter("username", etPhone.getText().toString().trim())
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception error) {
                        dismissDialog();
                        if (error == null) {
                            JsonMap map = jsonMap.getJsonMap("data");
                            JsonMap info = map.getJsonMap("info");
                            if (TextUtils.equals(info.getString("reason"), "操作成功")) {
                                ToastUtil.myToast("发送验证码成功");
                                // Disabled so that repeated taps cannot request another code until
                                // handler's end message re-enables it.
                                tvCode.setEnabled(false);
                                tvCode.setText(time + "s");
                                // 倒计时：每秒刷新一次按钮文字，结束后恢复按钮
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // With time at 60, the loop posts a tick, sleeps a second
                                        // and decrements, 60 times in all, so the label steps from
                                        // 60s down to 1s over about a minute. Message 1 then
                                        // restores the button. If onDestroy sets time to 0, the
                                        // loop stops early.
                                        while (time > 0) {

                                            handler.sendEmptyMessage(0);
                                            // Second check of time before sleeping, in case
                                            // onDestroy zeroed it on the main thread after the
                                            // loop condition was read.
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
                                ToastUtil.myToast(map.getString("msg"));
                            }
                        } else {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }
                    }
                }).doPost();
    }

    /**
     * Binds each view field to its id in activity_register.
     */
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
        llLogin = findViewById(R.id.ll_login);
    }

    /**
     * Builds the progress dialog once, non-cancelable and with keylistener attached, then shows
     * it. Later calls only show the same instance again.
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

    /**
     * Dismisses only when the dialog exists and is visible, so calling it when nothing is showing
     * does nothing.
     */
    public void dismissDialog() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
