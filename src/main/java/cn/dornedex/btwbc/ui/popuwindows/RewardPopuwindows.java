/*
 * Shows a popup of six fixed reward options, and tapping one posts a payment-order request for
 * that amount to the backend. When the server answers with ret 200, the returned fields are copied
 * into a WeChat PayReq and sent through the WeChat SDK. A blocking progress dialog is shown before
 * each request and dismissed as soon as any response arrives. The popup hands itself to
 * WXPayEntryActivity as the IPayView for pay results, and each result callback shows a toast.
 */
package cn.dornedex.btwbc.ui.popuwindows;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.bean.IPayView;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.Constant;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.wxapi.WXPayEntryActivity;

import com.google.gson.Gson;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class RewardPopuwindows extends PopupWindow implements IPayView {
    /**
     * The six option views. Each click handler passes a fixed amount string that is 100 times the
     * number in the view's name, so ll_5 sends "500" and ll_50 sends "5000".
     */
    LinearLayout ll_1, ll_2, ll_5, ll_10, ll_20, ll_50;

    private View mainView;
    /**
     * Kept so showDialog can build the progress dialog lazily, long after the constructor has
     * returned.
     */
    private Context context;
    /**
     * WeChat API handle created once in the constructor and reused for every payment request from
     * this popup.
     */
    private IWXAPI wxApi;
    /**
     * Null until the first showDialog call, then reused for every later request.
     */
    private SweetAlertDialog sweetAlertDialog;

    public RewardPopuwindows(Activity context) {
        super(context);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the view only gets attached through setContentView
        // at the end of the constructor.
        mainView = inflater.inflate(R.layout.popuwindows_reward, null);

        ll_1 = mainView.findViewById(R.id.ll_1);
        ll_2 = mainView.findViewById(R.id.ll_2);
        ll_5 = mainView.findViewById(R.id.ll_5);
        ll_10 = mainView.findViewById(R.id.ll_10);
        ll_20 = mainView.findViewById(R.id.ll_20);
        ll_50 = mainView.findViewById(R.id.ll_50);

        wxApi = WXAPIFactory.createWXAPI(context, Constant.WECHAT_APPID);    //创建APP对象
        // Passes this popup to setWxPayListener as the IPayView that receives payment results.
        new WXPayEntryActivity().setWxPayListener(RewardPopuwindows.this);
        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reward(context, "100");
            }
        });

        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reward(context, "200");
            }
        });

        ll_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reward(context, "500");
            }
        });

        ll_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reward(context, "1000");
            }
        });

        ll_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reward(context, "2000");
            }
        });

        ll_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reward(context, "5000");
            }
        });
        // Width fills the parent and height wraps the options. The transparent background drawable
        // lets the layout's own background show through.
        this.setContentView(mainView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the progress dialog, then posts an order with money as "je"; every other parameter is
     * the same on every call. The response handler closes the dialog before checking anything, so
     * the dialog is gone on success, server error and network failure alike.
     */
    public void reward(Activity context, String money) {
        showDialog();
        HttpRequest.build(context, "https://api.app-backend.example/")//请求域名
                .addHeaders("Charset", "UTF-8")     //设置请求头，默认已使用UTF-8编码
                .addParameter("service", "App.Pay.Index")
                .addParameter("type", "wechat")
                .addParameter("je", money)
                .addParameter("ordersn", "订单单号")
                .addParameter("bz", "商品订单")
                .addParameter("order_type", "0")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap map, Exception error) {
                        // Logs the whole response map at error level before any check.
                        Log.e("reward", new Gson().toJson(map));
                        dismissDialog();
                        if (error == null) {
                            // Only ret 200 starts a payment. Any other value shows the server's
                            // "msg" text as a toast, and nothing is sent to WeChat.
                            if (map.getInt("ret") == 200) {
                                JsonMap jsonMap = map.getJsonMap("data");
                                // Each PayReq field comes from the lowercase key of the same name
                                // in "data", except packageValue, which is read from "package".
                                // These are the values the SDK needs to open the payment.
                                PayReq req = new PayReq();
                                req.appId = jsonMap.getString("appid");
                                req.partnerId = jsonMap.getString("partnerid");
                                req.prepayId = jsonMap.getString("prepayid");
                                req.packageValue = jsonMap.getString("package");
                                req.nonceStr = jsonMap.getString("noncestr");
                                req.timeStamp = jsonMap.getString("timestamp");
                                req.sign = jsonMap.getString("sign");
                                // The app is registered with the same app id used to create wxApi,
                                // and this happens before every send.
                                wxApi.registerApp(Constant.WECHAT_APPID);
                                wxApi.sendReq(req);
                            } else {
                                ToastUtil.myToast(map.getString("msg"));
                            }
                        } else {
                            // A non-null error means the request itself failed, so a fixed toast
                            // is shown instead of any server message.
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }
                    }
                }).doPost();
    }

    /**
     * The four result callbacks only show a toast. The alipay and wx versions of success show the
     * same text, and so do the two failure versions.
     */
    @Override
    public void alipaySuccess() {
        ToastUtil.myToast("支付成功");
    }

    @Override
    public void alipayFailed() {
        ToastUtil.myToast("支付失败");
    }

    @Override
    public void wxSuccess() {
        ToastUtil.myToast("支付成功");
    }

    @Override
    public void wxFailed() {
        ToastUtil.myToast("支付失败");
    }

    /**
     * Builds a non-cancelable progress dialog with the back-key listener on first use. Later calls
     * show that same instance again.
     */
    public void showDialog() {
        if (sweetAlertDialog == null) {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText("加载中...");
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setOnKeyListener(keylistener);
        }
        sweetAlertDialog.show();
    }

    /**
     * Consumes the first back-key press (repeat count 0), so back cannot close the dialog while a
     * request is pending. Other keys and repeated events return false and are left unhandled.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && keyEvent.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Does nothing if no dialog was ever built or if it is already hidden, so it can run on every
     * response.
     */
    public void dismissDialog() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
