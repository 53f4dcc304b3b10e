/*
 * Lets a user reset a forgotten password by phone number. GetCode asks the server for an SMS code
 * and, on success, disables the code button. A background thread then counts the time field down
 * once a second, and the main-thread handler writes each remaining second onto that button. When
 * the count ends, the handler re-enables the button and resets time to 60. GetReset sends the
 * phone, code and new password and closes the screen when ret is 200. The time field is shared by
 * the countdown thread, the handler and onDestroy.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;

@Layout(R.layout.activity_forget_p_w_d)
public class ForgetPWDActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etPhone;
    private EditText etOldPassword;
    private EditText etCode;
    private TextView tvCode;
    private EditText etPassword;
    private ImageView ivVisibility;
    private RelativeLayout rlReset;
    private RelativeLayout rlTabber;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Seconds left before another code can be requested; it is decremented by the countdown thread
     * and reset to 60 by the handler.
     */
    private int time = 60;

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_ffffff), 0);
        initView();
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone must be non-empty and pass MyUtils.checkMobileNumber before a code is
                // requested; it is trimmed before both checks.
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
        rlReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: phone present, phone valid, code present, new password
                // present. The first failure shows a toast and focuses that field.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    ToastUtil.myToast("请输入手机号！");
                    etPhone.requestFocus();
                } else if (!MyUtils.checkMobileNumber(etPhone.getText().toString().trim())) {
                    ToastUtil.myToast("手机号输入不正确！");
                    etPhone.requestFocus();
                }  else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                    ToastUtil.myToast("请输入验证码！");
                    etCode.requestFocus();
                } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                    ToastUtil.myToast("请输入新的密码!");
                    etPassword.requestFocus();
                } else {
                    GetReset();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void setEvents() {

    }

    /**
     * Sends the trimmed phone as the username with ismobile "1", plus the new password and the SMS
     * code. On ret 200 it shows the "info" text of the first element of the response's data list
     * and finishes. Otherwise it shows the server's msg.
     */
    public void GetReset() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset","UTF-8")
                .addParameter("service", "App.User_User.Changepassword")
                .addParameter("username", etPhone.getText().toString().trim())
                .addParameter("ismobile", "1")
                .addParameter("newpassword", etPassword.getText().toString().trim())
                .addParameter("code", etCode.getText().toString().trim())
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap data, Exception error) {
                        dismissDialog();
                        Log.e("main", new Gson().toJson(data));
                        if (error == null) {
                            if (data.getInt("ret") == 200) {
                                ToastUtil.myToast(data.getList("data").getJsonMap(0).getString("info"));
                                finish();
                            } else {
                                ToastUtil.myToast(data.getString("msg"));
                            }
                        } else {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }
                    }
                }).doPost();
    }

    public void GetCode() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.Getsmscode")
                .addParameter("username", etPhone.getText().toString().trim())
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap data, Exception error) {
                        dismissDialog();
                        if (error == null) {
                            JsonMap dataMap = data.getJsonMap("data");
                            // Success is decided only by the info.reason text matching a fixed
                            // string; anything else shows data.msg.
                            if (TextUtils.equals(dataMap.getJsonMap("info").getString("reason"), "操作成功")) {
                                ToastUtil.myToast("发送验证码成功");
                                // The button is disabled before the thread starts, so repeated
                                // taps during the countdown cannot start a second thread.
                                tvCode.setEnabled(false);
                                tvCode.setText(time + "s");
                                // Countdown until the code can be requested again
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each pass first posts a display update, then sleeps one
                                        // second, then decrements. Starting from 60, the button
                                        // shows 60s, 59s … 1s; when time reaches 0 the loop ends
                                        // and message 1 restores the button, roughly 60 seconds in
                                        // all.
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
                                ToastUtil.myToast(dataMap.getString("msg"));
                            }
                        } else {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }
                    }
                }).doPost();
    }

    /**
     * Built on the main thread as a field initializer, so its messages are handled on the main
     * thread, where the views may be updated. Message 0 shows the remaining seconds; message 1
     * ends the countdown.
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
        // Drops any queued countdown messages so none are handled after the activity is torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds the view fields used by initDatas and the request methods; the click handlers depend
     * on these being set first.
     */
    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        etPhone = findViewById(R.id.et_phone);
        etOldPassword = findViewById(R.id.et_oldpassword);
        etCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        etPassword = findViewById(R.id.et_password);
        ivVisibility = findViewById(R.id.iv_visibility);
        rlReset = findViewById(R.id.rl_reset);
    }

    // Swallows the first back key press so the loading dialog can't be dismissed
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back events with repeat count 0 are consumed so the progress dialog stays up; other
            // keys fall through to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                return true;
            } else {
                return false; //默认返回 false
            }
        }
    };

    /**
     * Builds the non-cancelable progress dialog once and reuses it for both the code and reset
     * requests.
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
     * Returns quietly if the dialog was never built or is not showing.
     */
    public void dismissDialog() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
