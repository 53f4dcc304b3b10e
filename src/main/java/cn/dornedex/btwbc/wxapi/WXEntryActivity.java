package cn.dornedex.btwbc.wxapi;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.BindPhoneActivity;
import cn.dornedex.btwbc.ui.activity.LoginActivity;
import cn.dornedex.btwbc.utils.Constant;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.google.gson.Gson;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.util.AppManager;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to LoginActivity's SendAuth request: the code logs in through ThirdLogin. An
 * account without a phone goes on to BindPhoneActivity; otherwise the login is stored.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void initViews() {
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        api = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APPID, true);
        handleIntent(getIntent());
    }

    @Override
    public void setEvents() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ThirdLogin(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    public void ThirdLogin(String code) {
        HttpRequest.build(this, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.ThirdLogin")
                .addParameter("code", code)
                .addParameter("from_type", "1")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("ThirdLogin", new Gson().toJson(jsonMap));
                        if (e != null) {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        } else if (jsonMap.getInt("ret") != 200) {
                            ToastUtil.myToast(jsonMap.getString("msg"));
                        } else {
                            JsonMap info = jsonMap.getJsonMap("data").getJsonMap("info");
                            if (TextUtils.isEmpty(info.getString("username"))) {
                                jump(BindPhoneActivity.class, new JumpParameter()
                                        .put("user_id", info.getString("user_id"))
                                        .put("token", info.getString("token")));
                            } else {
                                HeadlinesApp.Settings("login").set("user_id", info.getString("user_id"));
                                HeadlinesApp.Settings("login").set("token", info.getString("token"));
                                ToastUtil.myToast("登录成功");
                                AppManager.getInstance().killActivity(LoginActivity.class);
                            }
                        }
                        finish();
                    }
                }).doPost();
    }
}
