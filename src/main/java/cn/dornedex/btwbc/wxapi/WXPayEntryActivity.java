package cn.dornedex.btwbc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.dornedex.btwbc.bean.IPayView;
import cn.dornedex.btwbc.utils.Constant;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay's answer. The listener is static because RewardPopuwindows sets it on an instance of
 * its own, while WeChat starts another.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static IPayView payView;
    private IWXAPI api;

    public void setWxPayListener(IPayView listener) {
        payView = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APPID);
        handleIntent(getIntent());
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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payView != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                payView.wxSuccess();
            } else {
                payView.wxFailed();
            }
        }
        finish();
    }
}
