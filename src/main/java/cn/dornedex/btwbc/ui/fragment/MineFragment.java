/*
 * Shows a profile header with name, avatar and balance, plus a set of rows that each open another
 * screen. Every click listener in setEvents passes its own view to islogin. islogin sends the user
 * to the login screen when the stored login token is empty. Otherwise it picks the target screen
 * by comparing the clicked view with each field. On every onShow the header is either reset to
 * signed-out defaults or refreshed by GetInfo, which posts the stored user id and token and fills
 * the header from the reply.
 */
package cn.dornedex.btwbc.ui.fragment;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.EditUserInfoActivity;
import cn.dornedex.btwbc.ui.activity.ForgetPWDActivity;
import cn.dornedex.btwbc.ui.activity.IntegralActivity;
import cn.dornedex.btwbc.ui.activity.LoginActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.MineActivity;
import cn.dornedex.btwbc.ui.activity.SettingActivity;
import cn.dornedex.btwbc.ui.activity.WithdrawalActivity;
import cn.dornedex.btwbc.utils.GlideUtil;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.google.gson.Gson;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.makeramen.roundedimageview.RoundedImageView;

@Layout(R.layout.mine_fragment)
public class MineFragment extends BaseFragment<MainActivity> {


    private RoundedImageView rivPortrait;
    private TextView tvName;
    private LinearLayout llWork;
    private LinearLayout llFans;
    private LinearLayout llCollect;
    private LinearLayout llHelp;
    private LinearLayout llYes;
    private LinearLayout llData;
    private LinearLayout llPassword;
    private LinearLayout llSetting;
    private ProgressDialog progressDialog;
    private LinearLayout llIntegral;
    private TextView tvTips;
    private LinearLayout rlWithdrawal;
    private TextView tvMoney;

    @Override
    public void initViews() {
        // Fills every view field; setEvents and onShow dereference them, so this has to run before
        // either.
        initView();
    }

    @Override
    public void initDatas() {
    }

    /**
     * Dispatch compares the passed view against each field in order, and a view that matches none
     * of the branches does nothing. The token is checked before any branch, so while signed out
     * every row, including settings and password, leads to LoginActivity.
     */
    public void islogin(View view) {
        if (TextUtils.isEmpty(HeadlinesApp.Settings("login").getString("token"))) {
            jump(LoginActivity.class);
        } else {
            // The first five rows all open MineActivity and differ only in the title parameter
            // passed along.
            if (llWork.equals(view)) {
                jump(MineActivity.class, new JumpParameter().put("title", "我的作品"));
            } else if (llFans.equals(view)) {
                jump(MineActivity.class, new JumpParameter().put("title", "我的粉丝"));
            } else if (llCollect.equals(view)) {
                jump(MineActivity.class, new JumpParameter().put("title", "我的收藏"));
            } else if (llHelp.equals(view)) {
                jump(MineActivity.class, new JumpParameter().put("title", "我帮助过的"));
            } else if (llYes.equals(view)) {
                jump(MineActivity.class, new JumpParameter().put("title", "我投过谁"));
            } else if (llSetting.equals(view)) {
                jump(SettingActivity.class);
            } else if (llPassword.equals(view)) {
                jump(ForgetPWDActivity.class);
            } else if (llData.equals(view)) {
                jump(EditUserInfoActivity.class);
            } else if (rivPortrait.equals(view)) {
                // The portrait and the data row both open the profile editor.
                jump(EditUserInfoActivity.class);
            } else if (llIntegral.equals(view)) {
                jump(IntegralActivity.class);
            } else if (rlWithdrawal.equals(view)) {
                // Passes the balance exactly as currently displayed, trimmed. That is whatever
                // GetInfo last wrote, or "0" from the signed-out branch of onShow.
                jump(WithdrawalActivity.class, new JumpParameter().put("money", tvMoney.getText().toString().trim()));
            }
        }
    }

    @Override
    public void onShow(boolean isFirstShow) {
        Log.e("login", "222");
        // Runs on every show, so a sign-in or sign-out made on another screen is reflected when
        // this one returns. The signed-out branch resets the header without making a request.
        if (isNull(HeadlinesApp.Settings("login").getString("token"))) {
            tvName.setText("未登录");
            tvMoney.setText("0");
            rivPortrait.setImageResource(R.mipmap.img_mine_head);
        } else {
            GetInfo();
        }
        super.onShow(isFirstShow);
    }

    public void GetInfo() {

        // The POST is asynchronous: the header keeps its previous content until the reply arrives,
        // and only the listener below updates it.
        HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.Profile")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap map, Exception e) {
                        // A transport error is only logged, and the header is left as it was.
                        if (e == null) {
                            Log.e("个人信息", new Gson().toJson(map));
                            // Only ret 200 counts as success; any other value shows the server's
                            // msg text as a toast.
                            if (map.getInt("ret") == 200) {
                                JsonMap data = map.getJsonMap("data");
                                JsonMap jsonMap = data.getJsonMap("profile");
                                // The name falls back to username when nickname is empty, with the
                                // user id appended. Example: an empty nickname, username "amy" and
                                // user_id "7" give "amy   [UID:7]".
                                if (isNull(jsonMap.getString("nickname"))) {
                                    tvName.setText(jsonMap.getString("username") + "   [UID:" + jsonMap.getString("user_id") + "]");

                                } else {
                                    tvName.setText(jsonMap.getString("nickname") + "   [UID:" + jsonMap.getString("user_id") + "]");
                                }
                                if (!isNull(jsonMap.getString("avatar"))) {

                                    // An avatar value containing "http" anywhere is loaded as a
                                    // full address. Any other value is treated as a relative file
                                    // name and appended to the attachment base path. Example:
                                    // "u/1.png" is loaded from that base path followed by
                                    // "u/1.png".
                                    if (jsonMap.getString("avatar").indexOf("http") != -1) {
                                        GlideUtil.loadImage(jsonMap.getString("avatar"), R.mipmap.img_load_error, rivPortrait);
                                    } else {
                                        GlideUtil.loadImage("http://files.example/attachment/" + jsonMap.getString("avatar"), R.mipmap.img_load_error, rivPortrait);
                                    }
                                } else {
                                    // With no avatar, the bundled default head image is shown, the
                                    // same image used in the signed-out state.
                                    rivPortrait.setImageResource(R.mipmap.img_mine_head);
                                }
                                JsonMap credits = jsonMap.getJsonMap("credits");
                                // The balance shown here, and later passed to WithdrawalActivity,
                                // is the credit3 field of the profile's credits object.
                                tvMoney.setText(credits.getString("credit3"));
                                Log.e("info", new Gson().toJson(map));
                            } else {
                                ToastUtil.myToast(map.getString("msg"));
                            }
                        } else {
                            Log.e("请求失败", "1");
                        }
                    }
                }).doPost();
    }

    @Override
    public void setEvents() {
        // Each listener forwards its own view so islogin can tell the rows apart. Adding a row
        // needs both a listener here and a matching branch in islogin.
        llWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llWork);
            }
        });

        llFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llFans);
            }
        });

        llCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llCollect);
            }
        });

        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llHelp);
            }
        });

        llYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llYes);
            }
        });

        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llSetting);
            }
        });

        llPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llPassword);
            }
        });

        llData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llData);
            }
        });

        rivPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(rivPortrait);
            }
        });

        llIntegral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(llIntegral);
            }
        });
        rlWithdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin(rlWithdrawal);
            }
        });
    }

    private void initView() {
        rivPortrait = findViewById(R.id.riv_portrait);
        tvName = findViewById(R.id.tv_name);
        llWork = findViewById(R.id.ll_work);
        llFans = findViewById(R.id.ll_fans);
        llCollect = findViewById(R.id.ll_collect);
        llHelp = findViewById(R.id.ll_help);
        llYes = findViewById(R.id.ll_yes);
        llData = findViewById(R.id.ll_data);
        llPassword = findViewById(R.id.ll_password);
        llSetting = findViewById(R.id.ll_setting);
        llIntegral = findViewById(R.id.ll_integral);
        tvTips = findViewById(R.id.tv_tips);
        rlWithdrawal = findViewById(R.id.rl_withdrawal);
        tvMoney = findViewById(R.id.tv_money);
    }
}
