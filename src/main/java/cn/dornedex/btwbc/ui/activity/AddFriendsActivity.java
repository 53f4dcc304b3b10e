/*
 * Adds a friend by looking up the username typed in the phone field. Tapping the add area posts a
 * user-info request. If the reply has ret 200 and status 1, the returned id, prefixed with
 * "tpxt_", is added straight away through the NIM friend service. Other outcomes only show a
 * toast. A progress dialog covers the lookup.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

@Layout(R.layout.activity_add_friends)
public class AddFriendsActivity extends BaseActivity {


    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private EditText etPhone;
    private SweetAlertDialog sweetAlertDialog;


    /**
     * Only binds the views; the title, the button text and the status bar colour are set in
     * initDatas.
     */
    @Override
    public void initViews() {

        initView();
    }


    private String id;


    @Override
    public void initDatas(JumpParameter jumpParameter) {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        tvTitle.setText("添加好友");
        ivAdd.setText("添加");

    }

    @Override
    public void setEvents() {
        // The listener is on the surrounding rlAdd layout, so a tap anywhere in it starts the
        // lookup.
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindPhone();
            }
        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        etPhone = findViewById(R.id.et_phone);
    }


    /**
     * The trimmed text is sent even when blank, and the reply decides what happens next.
     */
    public void FindPhone() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Phaiapiusergetuserinfo_Phaiapiusergetuserinfo.GetPhaiapiusergetuserinfo")
                .addParameter("username", etPhone.getText().toString().trim())
                .setJsonResponseListener(new JsonResponseListener() {

                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        // Dismissed first so the dialog closes on every outcome, including network
                        // errors.
                        dismissDialog();
                        Log.e("main", new Gson().toJson(jsonMap));
                        if (null == e) {
                            // ret other than 200 shows the server's msg. Status other than 1 means
                            // the number is not registered, so focus returns to the input.
                            if (jsonMap.getInt("ret") == 200) {
                                Log.e("getuserinfo",new Gson().toJson(jsonMap));
                                JsonMap jsonMapData = jsonMap.getJsonMap("data");
                                int status = jsonMapData.getInt("status");
                                if (1 == status) {
                                    JsonMap jsonMapinfo = jsonMapData.getJsonMap("info");

                                    // The account passed on is "tpxt_" plus the id, so id 57
                                    // becomes "tpxt_57".
                                    AddFriends("tpxt_"+jsonMapinfo.getString("id"));

                                } else {
                                    ToastUtil.myToast("此手机号并未注册，请确认后重新输入");
                                    etPhone.requestFocus();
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
     * DIRECT_ADD adds the friend without a verification step and sends a fixed note. A failure
     * code and an exception both show the same toast, and success does not close the screen.
     */
    public void AddFriends(String account){

        Log.e("添加好友",account);

        VerifyType verifyType = VerifyType.DIRECT_ADD; // 直接通过
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, verifyType, "好友请求附言")).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

                ToastUtil.myToast("添加成功");
            }

            @Override
            public void onFailed(int code) {
                // 失败
                ToastUtil.myToast("添加失败");
            }

            @Override
            public void onException(Throwable exception) {
                // 错误
                ToastUtil.myToast("添加失败");
            }
        });
    }


    //自定义dialog（这个dialog是有动画的）
    public void showDialog() {
        // Created once and reused; it cannot be cancelled, so it stays up until dismissDialog
        // runs.
        if (sweetAlertDialog == null) {
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText("加载中...");
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setOnKeyListener(keylistener);
        }
        sweetAlertDialog.show();
    }

    /**
     * Consumes back-key events with no repeat, which stops back from closing the progress dialog.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    //让dialog消失
    public void dismissDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }


}
