/*
 * Displays one posted moment passed in through the jump parameters: its author, text, up to ten
 * images, publish time and comment list. initDatas fills every view from the data map, so initView
 * must already have bound the fields. A bottom popup for the moment's sn takes new comments. The
 * owner can delete the moment through ondel, and onRefresh reloads the comment list. Both network
 * calls share one lazily created, non-cancelable progress dialog. The activity also acts as the
 * image viewer's loader, fetching full-size bitmaps with Glide.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.ui.adapter.FindCommentAdapter;
import cn.dornedex.btwbc.ui.adapter.NineImageAdapter;
import cn.dornedex.btwbc.ui.popuwindows.FindCommentPopuwindows;
import cn.dornedex.btwbc.utils.DateUtil;
import cn.dornedex.btwbc.utils.GlideSimpleTarget;
import cn.dornedex.btwbc.utils.GlideUtil;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.widget.MyLayoutManager;
import cn.dornedex.btwbc.widget.NineGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.AppManager;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.util.Parameter;
import com.netease.nim.uikit.common.media.imagepicker.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Layout(R.layout.activity_find_info)
public class FindInfoActivity extends BaseActivity implements ImageWatcher.OnPictureLongPressListener, ImageWatcher.Loader {
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private RelativeLayout rlTabber;
    private ImageView imgAvatar;
    private TextView txtUserName;
    private TextView txtContent;
    private NineGridView ninegridview;
    private TextView txtPublishTime;
    private TextView txtSource;
    private ImageView imgClickPraiseOrComment;
    private RecyclerView recyclerView;
    private ImageWatcher imageWatcher;
    private FrameLayout llMain;
    private ImageView idMore;
    private ImageView idMoreBig;
    /**
     * The moment record from the "data" jump parameter; its "sn" key identifies the moment in the
     * delete, refresh and comment calls.
     */
    private JsonMap data;
    private FindCommentAdapter findCommentAdapter;
    /**
     * A value of "0" hides the delete text; any other value, including null, shows it and makes it
     * delete the moment.
     */
    private String type;
    private SweetAlertDialog sweetAlertDialog;
    private RequestOptions mRequestOptions;
    private DrawableTransitionOptions mDrawableTransitionOptions;

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        initView();
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // The activity reads data on the next lines with no null check, so it must be opened with
        // a "data" JsonMap carrying "user_info".
        data = (JsonMap) parameter.get("data");
        type = parameter.getString("type");
        mRequestOptions = new RequestOptions()
                .centerCrop();

        mDrawableTransitionOptions = DrawableTransitionOptions.withCrossFade();

        // Passing the status bar height lets the full-screen viewer allow for the translucent
        // status bar.
        imageWatcher.setTranslucentStatus(Utils.calcStatusBarHeight(me));
        imageWatcher.setErrorImageRes(R.mipmap.error_picture);
        imageWatcher.setOnPictureLongPressListener(this);
        // Registering this activity as the loader routes every viewer image request through load
        // below.
        imageWatcher.setLoader(this);
        if (TextUtils.equals("0", type)) {
            txtSource.setVisibility(View.GONE);
        } else {
            txtSource.setVisibility(View.VISIBLE);
            txtSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ondel();
                }
            });
        }
        txtContent.setText(data.getString("moments"));
        txtUserName.setText(data.getJsonMap("user_info").getString("nickname"));
        if (TextUtils.isEmpty(data.getJsonMap("user_info").getString("avatar"))) {
            imgAvatar.setImageResource(R.mipmap.img_mine_head);
        } else {
            // An avatar containing "http" anywhere is used as a full URL; any other value is taken
            // as a relative name and given the attachment prefix.
            if (data.getJsonMap("user_info").getString("avatar").indexOf("http") != -1) {
                GlideUtil.loadImage(data.getJsonMap("user_info").getString("avatar"), R.mipmap.img_mine_head, imgAvatar);
            } else {
                GlideUtil.loadImage("http://files.example/attachment/" + data.getJsonMap("user_info").getString("avatar"), R.mipmap.img_mine_head, imgAvatar);
            }
        }

        // The grid is hidden only when the base key "img" and every key from "img1" to "img9" are
        // empty.
        if (TextUtils.isEmpty(data.getString("img")) && TextUtils.isEmpty(data.getString("img1")) &&
                TextUtils.isEmpty(data.getString("img2")) && TextUtils.isEmpty(data.getString("img3")) &&
                TextUtils.isEmpty(data.getString("img4")) && TextUtils.isEmpty(data.getString("img5")) &&
                TextUtils.isEmpty(data.getString("img6")) && TextUtils.isEmpty(data.getString("img7")) &&
                TextUtils.isEmpty(data.getString("img8")) && TextUtils.isEmpty(data.getString("img9"))) {
            ninegridview.setVisibility(View.GONE);
        } else {
            ninegridview.setVisibility(View.VISIBLE);
            // Non-empty URLs are collected in key order, "img" first and then img1 to img9, so up
            // to ten entries. For example, if only img2 and img5 are set, the list is [img2,
            // img5].
            List<String> imagInfo = new ArrayList<>();
            if (!TextUtils.isEmpty(data.getString("img"))) {
                imagInfo.add(data.getString("img"));
            }
            for (int i = 1; i < 10; i++) {
                if (!TextUtils.isEmpty(data.getString("img" + i))) {
                    imagInfo.add(data.getString("img" + i));
                }
            }
            // The viewer opens at the tapped image and pages through the grid's image views,
            // paired with the same URL list the adapter shows.
            ninegridview.setOnImageClickListener((position, view) -> imageWatcher.show((ImageView) view, ninegridview.getImageViews(), imagInfo));
            ninegridview.setAdapter(new NineImageAdapter(me, mRequestOptions, mDrawableTransitionOptions, imagInfo));
        }

        // The createtime field is a Unix time in seconds, stored as a string; the time text is
        // left untouched when it is missing or not numeric.
        if (!TextUtils.isEmpty(data.getString("createtime")) && MyUtils.isNumeric(data.getString("createtime"))) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            int seconds = Integer.parseInt(data.getString("createtime"));
            Date date = new Date();
            try {
                // The 1000L multiplier keeps the product in long range; 1,700,000,000 × 1000 would
                // overflow an int. The format-then-parse round trip keeps only the minute, so a
                // local 10:15:42 becomes 10:15:00. If parsing fails, date stays at the current
                // time.
                date = sdf.parse(sdf.format(new Date(seconds * 1000L)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long ts = date.getTime();
            txtPublishTime.setText(DateUtil.getStandardDate(ts));
        }


        MyLayoutManager gl = new MyLayoutManager(me, RecyclerView.VERTICAL, false);
        findCommentAdapter = new FindCommentAdapter(me);
        recyclerView.setAdapter(findCommentAdapter);
        recyclerView.setLayoutManager(gl);
        // With an empty or missing mx_list, the adapter keeps its initial empty data.
        if (data.getList("mx_list") != null && data.getList("mx_list").size() > 0) {
            findCommentAdapter.setNewData(data.getList("mx_list"));
            findCommentAdapter.notifyDataSetChanged();
        }
        imgClickPraiseOrComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindCommentPopuwindows popuwindows = new FindCommentPopuwindows(me, data.getString("sn"));
                // lp is the window's own attributes object, so setAttributes must be called again
                // after each change for it to take effect.
                WindowManager.LayoutParams lp = me.getWindow().getAttributes();
                lp.alpha = 0.5f;
                // The listener is attached before the popup is shown, so any dismissal puts the
                // window back to full opacity.
                popuwindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        lp.alpha = 1f;
                        me.getWindow().setAttributes(lp);
                    }
                });
                me.getWindow().setAttributes(lp);
                popuwindows.setFocusable(true);
                popuwindows.showAtLocation(llMain, Gravity.BOTTOM, 0, 0);
                popuwindows.update();
            }
        });
    }

    @Override
    public void setEvents() {

    }

    /**
     * Sends the delete request with the logged-in user's id and token from the "login" settings.
     * Success needs both ret 200 and data.status 1. It then closes any open MineFindActivity,
     * opens a fresh one and finishes this screen. Any other outcome only shows a toast.
     */
    public void ondel() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Moments_moments.DelMoments")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("sn", data.getString("sn"))
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception error) {
                        // The dialog is dismissed before the response is inspected, so it closes
                        // on success, on failure and on a network error.
                        dismissDialog();
                        Log.e("main", new Gson().toJson(jsonMap));
                        if (error == null) {
                            if (jsonMap.getInt("ret") == 200) {
                                if (jsonMap.getJsonMap("data").getInt("status") == 1) {
                                    ToastUtil.myToast("删除成功");
                                    AppManager.getInstance().killActivity(MineFindActivity.class);
                                    jump(MineFindActivity.class);
                                    finish();
                                } else {
                                    ToastUtil.myToast("删除失败请重试");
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

    // Swallows the first back key press so the loading dialog can't be dismissed
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // A back press with repeat count 0 is consumed; every other key, and back events after
            // a repeat, fall through to the dialog's default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                return true;
            } else {
                return false; //默认返回 false
            }
        }
    };

    /**
     * Binds every view field; initDatas reads these fields, so this has to run first.
     */
    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more);
        idMoreBig = findViewById(R.id.id_more_big);
        imgAvatar = findViewById(R.id.img_avatar);
        txtUserName = findViewById(R.id.txt_user_name);
        txtContent = findViewById(R.id.txt_content);
        ninegridview = findViewById(R.id.ninegridview);
        txtPublishTime = findViewById(R.id.txt_publish_time);
        txtSource = findViewById(R.id.txt_source);
        imgClickPraiseOrComment = findViewById(R.id.img_click_praise_or_comment);
        recyclerView = findViewById(R.id.recyclerView);
        imageWatcher = findViewById(R.id.image_watcher);
        llMain = findViewById(R.id.ll_main);
    }

    /**
     * Opens the same dimmed comment popup as the comment icon's click handler in initDatas.
     */
    public void oncomment() {
        FindCommentPopuwindows popuwindows = new FindCommentPopuwindows(me, data.getString("sn"));
        WindowManager.LayoutParams lp = me.getWindow().getAttributes();
        lp.alpha = 0.5f;
        popuwindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                me.getWindow().setAttributes(lp);
            }
        });
        me.getWindow().setAttributes(lp);
        popuwindows.setFocusable(true);
        popuwindows.showAtLocation(llMain, Gravity.BOTTOM, 0, 0);
        popuwindows.update();
    }

    /**
     * Fetches the moment's details again and replaces the comment list with info.mx_list. This
     * happens only when data.status equals the string "1"; on an error or any other status the
     * current list stays and no message is shown.
     */
    public void onRefresh() {
        showDialog();
        Parameter parameter = new Parameter();
        parameter.add("service", "App.Momentsself_Momentsself.GetMomentsself");
        parameter.add("sn", data.getString("sn"));
        parameter.add("user_id", HeadlinesApp.Settings("login").getString("user_id"));
        parameter.add("token", HeadlinesApp.Settings("login").getString("token"));
        HttpRequest.POST(me, "https://api.example/", parameter, new JsonResponseListener() {
            @Override
            public void onResponse(JsonMap jsonMap, Exception error) {
                Log.e("朋友圈详情", new Gson().toJson(jsonMap));
                dismissDialog();
                if (error == null) {
                    JsonMap dataMap = jsonMap.getJsonMap("data");
                    if (TextUtils.equals("1", dataMap.getString("status"))) {
                        JsonMap info = dataMap.getJsonMap("info");
                        findCommentAdapter.setNewData(info.getList("mx_list"));
                        findCommentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    @Override
    public void onPictureLongPress(ImageView v, String url, int pos) {
    }

    @Override
    public void load(Context context, String url, ImageWatcher.LoadCallback lc) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new GlideSimpleTarget(lc));
    }

    /**
     * Creates the dialog on first use and reuses it after that, so the title, non-cancelable flag
     * and key listener are set only once.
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
     * Does nothing when the dialog was never created or is already hidden, so response handlers
     * can call it unconditionally.
     */
    public void dismissDialog() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
