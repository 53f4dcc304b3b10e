/*
 * Shows a popup with a cancel button and two WeChat share buttons for one item, identified by id
 * and sid. Each share button builds a web-page message with the given title, a fixed description
 * and a 150x150 JPEG thumbnail of the launcher icon. It then sends the message to WeChat and posts
 * a share-type vote record to the backend. The friend button shares a link carrying sid and id to
 * a chat, and the other button shares a fixed link to the timeline. bmpToByteArray turns the
 * thumbnail bitmap into the bytes the message needs.
 */
package cn.dornedex.btwbc.ui.popuwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.utils.Constant;

import com.google.gson.Gson;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class SharePopuwindows extends PopupWindow {
    private View mainView;
    private TextView tv_cancel, tv_share_wx, tv_share_friend;

    /**
     * Replaced by a newly created and registered handle each time a share button is tapped.
     */
    private IWXAPI api;

    public SharePopuwindows(Activity context, String image, String id,String sid,String title) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        mainView = inflater.inflate(R.layout.popuwindows_share, null);

        tv_cancel = mainView.findViewById(R.id.tv_cancel);
        tv_share_wx = mainView.findViewById(R.id.tv_share_wx);
        tv_share_friend = mainView.findViewById(R.id.tv_share_friend);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates and registers a new handle before it builds the message.
                api = WXAPIFactory.createWXAPI(context, Constant.WECHAT_APPID, true);
                // 注册到微信
                api.registerApp(Constant.WECHAT_APPID);

                WXWebpageObject webpage = new WXWebpageObject();
                // Only this button's link includes sid and id, appended as query values.
                webpage.webpageUrl = "http://share-a.app-web.example/app/index.php?c=entry&do=show&m=xiaof_toupiao&i=2&sid="+sid+"&id="+id;

                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = "我在城市金榜头条看资讯";
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_icon);
                // Scaled to 150x150 with filtering. The full-size icon is recycled right after
                // because only the scaled copy is used. bmpToByteArray then recycles the scaled
                // copy too, since needRecycle is true.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                thumb.recycle();
                msg.thumbData = SharePopuwindows.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds tags this request's transaction.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // The session scene sends the message to a chat, while the other button uses the
                // timeline scene.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                // The share record is posted as soon as sendReq returns. It does not wait for
                // WeChat to report whether the share went through.
                getShare(context, id, sid);
            }
        });
        tv_share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                api = WXAPIFactory.createWXAPI(context, Constant.WECHAT_APPID, true);
                // 注册到微信
                api.registerApp(Constant.WECHAT_APPID);

                WXWebpageObject webpage = new WXWebpageObject();
                // A fixed link that does not depend on id or sid.
                webpage.webpageUrl = "http://share-b.app-web.example/app/index.php?c=entry&do=playerlist&m=xiaof_toupiao&i=2&allid=1";

                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = "我在城市金榜头条看资讯";
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_icon);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                thumb.recycle();
                msg.thumbData = SharePopuwindows.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                getShare(context, id, sid);
            }
        });

        this.setContentView(mainView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Posts a share record with the logged-in user's id and token, read from the "login" settings.
     * It sends pid set to id, sid as given, vote "1" and type "share". The response is only
     * logged, and the caller gets no result.
     */
    public void getShare(Context context, String id, String sid) {
        HttpRequest.build(context, "https://api.app-backend.example/")//请求域名
                .addHeaders("Charset", "UTF-8")     //设置请求头，默认已使用UTF-8编码
                .addParameter("service", "App.Phaiapitoupiao_Phaiapitoupiao.AddPhaiapitoupiao")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("pid", id)//作品id
                .addParameter("vote", "1")
                .addParameter("sid", sid)
                .addParameter("type", "share")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception error) {
                        Log.e("分享详情", new Gson().toJson(jsonMap));
                    }
                }).doPost();
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and returns the bytes. With
     * needRecycle true, the bitmap is recycled after compressing, so the caller must not use it
     * again. An exception from close only prints a stack trace, and the bytes are still returned.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
