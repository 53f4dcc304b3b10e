/*
 * Settings screen that shows the local cache size and the app version, and lets the user clear the
 * cache, log out, open the privacy page or check for an upgrade. initDatas reads the cache size
 * into totalCacheSize and the label; the cache row's click handler tests that same field, and
 * clearing the cache re-reads it. Logging out goes through Logout's confirmation dialog, then
 * OutLogin posts the stored user_id and token. On a confirmed status it wipes the login settings
 * and closes the screen. Network calls share a lazily built progress dialog that a single BACK
 * press cannot close.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.DataCleanUtil;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.utils.VersionUtil;
import cn.dornedex.btwbc.widget.AlertDialog;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkNavigationBarTheme;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.NavigationBarBackgroundColor;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.bugly.beta.Beta;

@DarkNavigationBarTheme(true)
@DarkStatusBarTheme(true)
@Layout(R.layout.activity_setting)
@NavigationBarBackgroundColor(r = 255, g = 255, b = 255, a = 255)
public class SettingActivity extends BaseActivity {

    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlCache;
    private TextView tvCache;
    private RelativeLayout rlVersion;
    private TextView tvVersion;
    private Button btnSubmit;
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private ImageView idMore;
    private TextView tvPrivacy;

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        initView();
        tvTitle.setText("设置");
    }

    @Override
    public void setEvents() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logout();
            }
        });
        rlCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cache size text of exactly 0K means there is nothing to clear, so a toast
                // replaces the confirmation dialog. If getCacheSize failed and left the field
                // null, the equals test is false and the dialog is shown.
                if (MyUtils.isFastClick()) {
                    return;
                } else if ("0K".equals(totalCacheSize)) {
                    ToastUtil.myToast("暂无本地缓存数据！");
                } else {
                    showClearCacheDialog();
                }
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(policyActivity.class);
            }
        });
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Beta.checkUpgrade();
            }
        });
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        getCacheSize();
        getVersion();
    }

    public void getVersion() {
        // Prefixed with v, so a version name of 1.2.0 is shown as v1.2.0.
        String appVersionName = VersionUtil.getAppVersionName(this);
        tvVersion.setText("v" + appVersionName);
    }

    private SweetAlertDialog sweetAlertDialog;
    /**
     * Consumes a first BACK press (repeat count 0) so the progress dialog stays up during a
     * request. Other keys and repeated BACK presses return false and are handled normally.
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
    /**
     * Last cache size text read by getCacheSize; null until the first successful read.
     */
    private String totalCacheSize;

    /**
     * On any exception the label and the field keep their previous values and the stack trace is
     * printed.
     */
    private void getCacheSize() {
        try {
            totalCacheSize = DataCleanUtil.getTotalCacheSize(this);
            tvCache.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the user_id and token saved in the login settings. Only a ret of 200 together with
     * data.status 1 clears those settings and finishes the screen. A ret of 200 with any other
     * status just dismisses the dialog with no message. Other ret values show the server's msg,
     * and a request error shows a generic network toast.
     */
    public void OutLogin() {
        showDialog();
        HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.Loginout")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception error) {
                        Log.e("outlogin", new Gson().toJson(jsonMap));
                        dismissDialog();
                        if (error == null) {
                            if (jsonMap.getInt("ret") == 200) {
                                JsonMap data = jsonMap.getJsonMap("data");
                                if (data.getInt("status") == 1) {
                                    ToastUtil.myToast("退出登录成功");
                                    HeadlinesApp.Settings("login").clean();
                                    finish();
                                }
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
     * On confirm, clears all cache and then calls getCacheSize again, so the label and
     * totalCacheSize hold the new size for the next tap on the cache row.
     */
    public void showClearCacheDialog() {
        //显示清除缓存dialog
        new AlertDialog(this).builder().setGone()
                .setTitle("提示")
                .setMsg("您是否要清除本地缓存数据")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataCleanUtil.clearAllCache(SettingActivity.this);
                        getCacheSize();
                        ToastUtil.myToast("本地缓存数据清理成功！");
                    }
                }).show();
    }

    /**
     * Confirmation step only; the network logout runs in OutLogin after the positive button is
     * tapped.
     */
    public void Logout() {
        new AlertDialog(this).builder().setGone()
                .setTitle("提示")
                .setMsg("您是否要退出登录")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OutLogin();
                    }
                }).show();
    }

    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlCache = findViewById(R.id.rl_cache);
        tvCache = findViewById(R.id.tv_cache);
        rlVersion = findViewById(R.id.rl_version);
        tvVersion = findViewById(R.id.tv_version);
        btnSubmit = findViewById(R.id.btn_submit);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more);
        tvPrivacy = findViewById(R.id.tv_privacy);
    }

    /**
     * Builds the progress dialog on first use, non-cancelable and with keylistener attached, and
     * reuses it for later requests.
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
     * Does nothing unless the dialog exists and is currently showing.
     */
    public void dismissDialog() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
