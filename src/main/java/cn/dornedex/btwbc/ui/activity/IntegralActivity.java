/*
 * Shows the user's points tasks (filling in profile data, reading articles, and a seven-day
 * sign-in row) and lets the user sign in for the day. getData posts a progress query with the
 * stored user_id and token, then fills the task texts, click targets and a seven-column grid from
 * the reply. getSign posts a sign-in record and, on success, calls getData again so the grid and
 * statuses are rebuilt. Both requests share one lazily built progress dialog, shown before each
 * post and dismissed first thing in each callback. An error, a ret other than 200 or a data status
 * other than 1 only shows a toast and leaves the screen unchanged.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.bean.IntegralSignBean;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.ui.adapter.IntegralAdapter;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.AppManager;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_integral)
public class IntegralActivity extends BaseActivity {
    private TextView tvSign;
    private RecyclerView recyclerView;
    private IntegralAdapter adapter;
    private TextView tvLoginIntegral;
    private TextView tvLoginStatus;
    private TextView tvDataIntegral;
    private TextView tvDataStatus;
    private TextView tvReadIntegral;
    private TextView tvReadNum;
    private TextView tvReadStatus;
    private ImageView ivBack;
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private TextView tvTitle;
    private RelativeLayout rlTabber;
    /**
     * Built on the first showDialog call and reused after that; null means no request has been
     * made yet.
     */
    private SweetAlertDialog sweetAlertDialog = null;
    // Swallows the back key so the loading dialog cannot be dismissed by it
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first, non-repeating back event is consumed; auto-repeat events return
            // false and fall through to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
@Override
public void initViews() {
    initView();
    tvTitle.setText("积分任务");
    StatusBarUtil.setColor(me,getResources().getColor(R.color.color_308bfe),0);
}
@Override
public void initDatas(JumpParameter parameter) {
    // Requests task progress as soon as the screen loads; the back arrow below simply finishes
    // this screen.
    getData();
    ivBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });
}
public void getData(){
    // The dialog goes up before the post, and the callback dismisses it before branching, so it is
    // hidden on errors too.
    showDialog();
    // type "all" with page 1 and pageSize 20 asks for a single first page; user_id and token are
    // read from the "login" settings each time, so a new login applies on the next call.
    HttpRequest.build(me, "https://api.example/")
            .addHeaders("Charset", "UTF-8")
            .addParameter("service", "App.Phaiapirecordprogress_Phaiapirecordprogress.GetPhaiapirecordprogressList")
            .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
            .addParameter("token",HeadlinesApp.Settings("login").getString("token"))
            .addParameter("type","all")
            .addParameter("page","1")
            .addParameter("pageSize","20")
            .setJsonResponseListener(new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    // Dismissing before parsing means a failure further down still leaves no
                    // dialog on screen.
                    dismissDialog();
                    Log.e("main", new Gson().toJson(response));
                    if (error == null) {
                        // Success needs both the outer ret of 200 and data.status of 1; each
                        // failing level shows its own toast.
                        if (response.getInt("ret") == 200) {
                            JsonMap data = response.getJsonMap("data");
                            if (data.getInt("status") == 1) {
                                JsonMap info = data.getJsonMap("info");
                                JsonMap information = info.getJsonMap("information");
                                JsonMap sign = info.getJsonMap("sign");
                                // The profile-data reward is shown with a plus sign, e.g.
                                // getnum_information "5" becomes "+5".
                                tvDataIntegral.setText("+"+info.getString("getnum_information"));
                                // is_information of "0" makes the status a blue link that opens
                                // the edit-profile screen and closes this one; any other value
                                // shows a grey completed label.
                                if (TextUtils.equals("0", information.getString("is_information"))) {
                                    tvDataStatus.setText("去完成");
                                    tvDataStatus.setTextColor(getResources().getColor(R.color.color_308bfe));
                                    tvDataStatus.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            jump(EditUserInfoActivity.class);
                                            finish();
                                        }
                                    });
                                } else {
                                    tvDataStatus.setText("已完成");
                                    tvDataStatus.setTextColor(getResources().getColor(R.color.color_ddddddd));
                                }
                                // The reading count is capped in the text: 12 reads shows
                                // "(10/10)" with the completed label, while 3 reads shows "(3/10)"
                                // and a link to the home tab; the reward text is only set in the
                                // completed branch.
                                if (info.getInt("read_count") >= 10) {
                                    tvReadNum.setText("完整阅读文章(10/10)");
                                    tvReadIntegral.setText(info.getString("getnum_read"));
                                    tvReadStatus.setText("已完成");
                                    tvReadStatus.setTextColor(getResources().getColor(R.color.color_ddddddd));

                                } else {
                                    tvReadNum.setText("完整阅读文章(" + info.getInt("read_count") + "/10)");
                                    tvReadStatus.setText("未完成");
                                    tvReadStatus.setTextColor(getResources().getColor(R.color.color_308bfe));
                                    tvReadStatus.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the main screen with a "jump" parameter of
                                            // "home" and then closes this screen.
                                            jump(MainActivity.class, new JumpParameter().put("jump", "home"));
                                            AppManager.getInstance().killActivity(MainActivity.class);
                                            finish();
                                        }
                                    });
                                }
                                // The sign map's keys "1" through "7" become seven grid cells in
                                // that order, each carrying its sign flag and login_time.
                                List<IntegralSignBean> list = new ArrayList<>();
                                for (int i =1; i <8; i++) {
                                    JsonMap infoSign= sign.getJsonMap(i+"");
                                    Log.e("infosign", new Gson().toJson(infoSign));
                                    IntegralSignBean signBean = new IntegralSignBean(infoSign.getInt("sign"),infoSign.getString("login_time"));
                                    list.add(signBean);
                                }

                                // Seven columns lay the seven entries out as a single row; the
                                // manager and adapter are rebuilt on every getData, including the
                                // refresh after signing in.
                                GridLayoutManager manager = new GridLayoutManager(me, 7);
                                recyclerView.setLayoutManager(manager);
                                adapter = new IntegralAdapter(me);
                                recyclerView.setAdapter(adapter);
                                adapter.setNewData(list);
                                adapter.notifyDataSetChanged();
                                // Only the last entry, key "7", decides the button: a sign of 0
                                // makes it start getSign, and any other value labels it as signed
                                // without adding a listener.
                                if (list.get(list.size()-1).getSign()==0){
                                    tvSign.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                          getSign();
                                        }
                                    });
                                }else{
                                    tvSign.setText("已签到");
                                }
                            } else {
                                ToastUtil.myToast("获取失败，请检查当前网络");
                            }
                        } else {
                            ToastUtil.myToast("获取失败，请检查当前网络");
                        }
                    } else {
                        ToastUtil.myToast("请求失败请检查网络后重试");
                    }
                }
            })
            .doPost();
}
/**
 * Posts a sign-in record, type "sign", with the same stored credentials that getData uses.
 */
public void getSign(){
    showDialog();
    HttpRequest.build(me, "https://api.example/")
            .addHeaders("Charset", "UTF-8")
            .addParameter("service", "App.Phaiapirecord_Phaiapirecord.AddPhaiapirecord")
            .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
            .addParameter("token",HeadlinesApp.Settings("login").getString("token"))
            .addParameter("type","sign")
            .setJsonResponseListener(new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    dismissDialog();
                    Log.e("main", new Gson().toJson(response));
                    if (error == null) {
                        if (response.getInt("ret") == 200) {
                            JsonMap data = response.getJsonMap("data");
                            if (data.getInt("status") == 1) {
                                ToastUtil.myToast("签到成功");
                                // On success the button is labelled signed and made non-clickable,
                                // then getData reloads the grid so the new sign-in shows.
                                tvSign.setText("已签到");
                                tvSign.setClickable(false);
                                getData();
                            } else {
                                // A data status other than 1 keeps the button as it was, so the
                                // user can try signing in again.
                                ToastUtil.myToast("获取失败，请检查当前网络");
                            }
                        } else {
                            ToastUtil.myToast("获取失败，请检查当前网络");
                        }
                    } else {
                        ToastUtil.myToast("请求失败请检查网络后重试");
                    }
                }
            })
            .doPost();
}
@Override
public void setEvents() {
}
    private void initView() {
        tvSign=findViewById(R.id.tv_sign);
        recyclerView = findViewById(R.id.recyclerView);
        tvLoginIntegral = findViewById(R.id.tv_login_integral);
        tvLoginStatus = findViewById(R.id.tv_login_status);
        tvDataIntegral = findViewById(R.id.tv_data_integral);
        tvDataStatus = findViewById(R.id.tv_data_status);
        tvReadIntegral = findViewById(R.id.tv_read_integral);
        tvReadNum = findViewById(R.id.tv_read_num);
        tvReadStatus = findViewById(R.id.tv_read_status);
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        // The title bar's right-hand view is turned into a small plain-text link to the points
        // history.
        ivAdd.setText("积分明细");
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setTextSize(11);
        ivAdd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored token sends the user to log in first; otherwise the points
                // history screen opens.
                if (TextUtils.isEmpty(HeadlinesApp.Settings("login").getString("token"))){
                    jump(LoginActivity.class);
                }else {
                    jump(CreditDetailsActivity.class);
                }
            }
        });
    }
    /**
     * Creates a non-cancelable progress dialog with the back-key listener on first use, then shows
     * the same instance on every call.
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

    public void dismissDialog() {
        // Guards against a dialog that was never built or is already hidden, since callbacks call
        // this unconditionally.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
