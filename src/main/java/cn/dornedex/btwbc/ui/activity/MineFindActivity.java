/*
 * Shows the signed-in user's own moments list. A header portrait and banner come from the "image"
 * jump parameter, and a paged list is fetched by POST and filled into a FindAdapter. Pagination
 * state is shared across the fields page, isRefresh and loaddata: refresh restarts at page 1 and
 * replaces the rows, while loadMore, fired when the scroll view reaches its bottom, appends the
 * next page. Row callbacks open a comment popup or send a delete request and then reload. The
 * camera button opens AddFindActivity and reloads when it returns. initView must bind the views
 * before initDatas or initAdapter touch them.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.ielse.view.imagewatcher.ImageWatcher;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.ui.adapter.FindAdapter;
import cn.dornedex.btwbc.ui.popuwindows.FindCommentPopuwindows;
import cn.dornedex.btwbc.utils.GlideSimpleTarget;
import cn.dornedex.btwbc.utils.GlideUtil;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.RoundTransform;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.widget.MyLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.util.Parameter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nim.uikit.common.media.imagepicker.Utils;

/**
 *  我的朋友圈
 */
@Layout(R.layout.activity_mine_find)
public class MineFindActivity extends BaseActivity implements ImageWatcher.OnPictureLongPressListener, ImageWatcher.Loader{
    private LinearLayout llMain;
    private RelativeLayout rlTabber;//标题布局
    private ImageView ivBack;//返回按钮
    private TextView tvTitle;//标题
    private RelativeLayout rlAdd;//添加
    private TextView ivAdd;//添加图片
    private ImageView idMore;
    private ImageView idMoreBig;
    private SwipeRefreshLayout swipe;//刷新控件
    private NestedScrollView nestedscrollview;
    private ImageView ivBanner;
    private RoundedImageView rivPortrait;//头像
    private TextView tvName;//用户名
    private RecyclerView recyclerView;//列表
    private RelativeLayout rlNothing;//无数据显示

    /**
     * One-based page number sent with each list request; refresh resets it to 1 and loadMore
     * increments it before fetching.
     */
    private int page=1;
    /**
     * Sent as pageSize and also used as the full-page test: only a response with exactly 20 items
     * leaves more pages enabled.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Tells getData whether to replace the adapter rows (true) or append to them (false), and lets
     * isempty show the empty view only on a refresh.
     */
    private boolean isRefresh;//是否刷新

    private ImageWatcher mImageWatcher;
    private String image;//头像地址

    private FindAdapter adapter;
    /**
     * Gates the scroll-triggered loadMore; it is true only after a page came back full, and false
     * after a short, empty, non-"1" or failed response.
     */
    private boolean loaddata = false;//是否还有下一页数据
    private SweetAlertDialog sweetAlertDialog;
    private ImageWatcher imageWatcher;

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me,getResources().getColor(R.color.color_308bfe),0);
        // Binds every view field; initDatas and initAdapter dereference these fields, so this has
        // to run before them.
        initView();
    }

    @Override
    public void initDatas(JumpParameter parameter) {

        // May be a full URL or a bare file name; when it is empty or missing, the default head
        // image is shown and the banner is left alone.
        image = parameter.getString("image");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle.setText("我的朋友圈");
        idMoreBig.setImageResource(R.mipmap.moment_camera);
        // The list and adapter are set up before refresh so the first response already has an
        // adapter to fill.
        initRecycleView();
        initAdapter();
        initRefreshLayout();
        refresh();

        idMoreBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 123 is the one onActivityResult checks before reloading.
                startActivityForResult(new Intent(me,AddFindActivity.class),123);
            }
        });
        if (!isNull(image)) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new RoundTransform(me, 5));
            // Any string containing "http" anywhere is loaded as given; otherwise it is a file
            // name appended to the attachment base path, e.g. "a.jpg" becomes base + "a.jpg". The
            // same URL feeds the rounded portrait (radius 5 via RoundTransform) and the banner.
            if (image.indexOf("http")!=-1)
            {
                Glide.with(me).load(image).apply(options).into(rivPortrait);
                GlideUtil.loadImage(image, R.mipmap.img_load_error, ivBanner);
            }
            else
            {
                Glide.with(me).load("http://img.example/attachment/"+image).apply(options).into(rivPortrait);
                GlideUtil.loadImage("http://img.example/attachment/"+image, R.mipmap.img_load_error, ivBanner);
            }
        } else {
            rivPortrait.setImageResource(R.mipmap.img_mine_head);
        }
    }

    //解析数据
    public void getData() {
        // The progress dialog opens for every request and is dismissed first in the callback, so
        // it closes on both success and error.
        showDialog();
        Parameter parameter=new Parameter();
        parameter.add("service", "App.Momentsself_Momentsself.GetMomentsselfList");
        parameter.add("page",""+page);
        parameter.add("pageSize",""+PAGE_SIZE);
        // user_id and token are read from the "login" settings on every call, so a new login takes
        // effect on the next request.
        parameter.add("user_id", HeadlinesApp.Settings("login").getString("user_id"));
        parameter.add("token", HeadlinesApp.Settings("login").getString("token"));
        HttpRequest.POST(me, "https://api.example/", parameter, new JsonResponseListener() {
            @Override
            public void onResponse(JsonMap map, Exception error) {
                Log.e("朋友圈",new Gson().toJson(map));
                dismissDialog();
                if (error == null) {
                    // Stops the pull-to-refresh spinner whether the request came from a pull,
                    // refresh() or loadMore.
                    swipe.setRefreshing(false);
                    JsonMap data = map.getJsonMap("data");
                    // Status is compared as the string "1"; any other value is handled like an
                    // empty result.
                    if (TextUtils.equals(data.getString("status"), "1")) {
                        rlNothing.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (data.getList("info")!=null) {
                            if (data.getList("info").size() > 0) {
                                // A refresh replaces the rows with page 1, and a load-more appends
                                // the next page below the existing rows.
                                if (isRefresh) {
                                    adapter.setNewData(data.getList("info"));
                                } else {
                                    adapter.addData(data.getList("info"));
                                }
                                // Example: with PAGE_SIZE 20, a page of 20 keeps loading enabled,
                                // while a page of 13 marks it as the last one.
                                if (data.getList("info").size() == PAGE_SIZE) {
                                    loaddata = true;

                                } else {
                                    loaddata = false;

                                }
                            } else {
                                // On a later page an empty list only stops further loads; the rows
                                // already shown stay visible.
                                isempty();
                                loaddata = false;

                            }
                        }else
                        {
                            isempty();
                            loaddata = false;
                        }
                    }else
                    {
                        isempty();
                        loaddata = false;
                    }
                }
                else {
                    // On a network error the rows are left as they are, and loading stays off
                    // until the next refresh.
                    Log.e("请求失败", "1" + error.toString());
                    swipe.setRefreshing(false);
                    loaddata = false;
                }
            }
        });
    }

    //如果无数据
    public void isempty() {
        // Only a refresh swaps the list for the "nothing" layout; an empty load-more page keeps
        // the current list.
        if(isRefresh) {
            rlNothing.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEvents() {

    }

    //列表
    public void initRecycleView() {
        swipe.setColorSchemeColors(Color.rgb(255, 179, 33));
        // Draws a divider between rows in the color_ddddddd color.
        recyclerView.addItemDecoration(MyUtils.drawDivider(me,
                RecyclerView.VERTICAL, R.color.color_ddddddd));
        MyLayoutManager layoutManager = new MyLayoutManager(me, MyLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        nestedscrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Bottom test: with a content height of 3000 and a viewport of 1200, the bottom is
                // reached at scrollY 1800, and the next page loads only if loaddata is set.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if(loaddata)
                    {
                        loadMore();//加载下一页
                    }
                }
            }
        });
    }


    public void initAdapter()
    {
        // The adapter receives the ImageWatcher so that row pictures can open in the full-screen
        // viewer; "1" is passed to it as given.
        adapter = new FindAdapter(me,mImageWatcher,"1");
        recyclerView.setAdapter(adapter);
        // Offsets the viewer by the status-bar height, because the status bar is tinted in
        // initViews.
        mImageWatcher.setTranslucentStatus(Utils.calcStatusBarHeight(me));
        mImageWatcher.setErrorImageRes(R.mipmap.error_picture);
        mImageWatcher.setOnPictureLongPressListener(this);
        // This activity is the viewer's loader; load() below fetches each picture with Glide.
        mImageWatcher.setLoader(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen with type "1" and the tapped row's JsonMap.
                jump(FindInfoActivity.class,new JumpParameter().put("type","1").put("data",adapter.getData().get(position)));
            }
        });
        adapter.setOnViewClickListener(new FindAdapter.OnViewClickListener() {
            @Override
            public void onComment(int position) {
                // The popup is keyed by the row's "sn" value, the same id the delete request
                // sends.
                FindCommentPopuwindows findCommentPopuwindows=new FindCommentPopuwindows(me,adapter.getData().get(position).getString("sn"));
                //弹窗显示时背景变暗
                final WindowManager.LayoutParams lp = me.getWindow()
                        .getAttributes();
                // Dims the window to half opacity while the popup is open; the dismiss listener
                // sets alpha back to 1 on the same params object.
                lp.alpha = 0.5f;
                //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
                findCommentPopuwindows.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        lp.alpha = 1f;
                        me.getWindow().setAttributes(lp);
                    }
                });
                // The dimmed attributes are applied before the popup is shown, so the background
                // darkens as it appears.
                me.getWindow().setAttributes(lp);
                findCommentPopuwindows.setFocusable(true);
                // Anchored at the bottom of the root layout llMain; focusable so its input can
                // take the keyboard.
                findCommentPopuwindows.showAtLocation(llMain, Gravity.BOTTOM, 0, 0);
                findCommentPopuwindows.update();
            }

            @Override
            public void ondel(int position) {
                showDialog();
                // Deletes the moment identified by the row's "sn", using the same user_id and
                // token pair as the list request.
                HttpRequest.build(me, "https://api.example/")
                        .addHeaders("Charset", "UTF-8")
                        .addParameter("service","App.Moments_moments.DelMoments")
                        .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                        .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                        .addParameter("sn",adapter.getData().get(position).getString("sn"))
                        .setJsonResponseListener(new JsonResponseListener() {
                            @Override
                            public void onResponse(JsonMap response, Exception error) {
                                dismissDialog();
                                Log.e("main",new Gson().toJson(response));
                                if (error==null) {
                                    // Success needs both ret 200 and data.status 1; the list is
                                    // then reloaded from page 1 rather than having the row removed
                                    // locally.
                                    if (response.getInt("ret") == 200) {
                                        if (response.getJsonMap("data").getInt("status") == 1) {
                                            ToastUtil.myToast("删除成功");
                                            refresh();
                                        } else {
                                            ToastUtil.myToast("删除失败请重试");
                                        }
                                    } else {
                                        // When ret is not 200, the server's own msg is shown.
                                        ToastUtil.myToast(response.getString("msg"));
                                    }
                                } else {
                                    ToastUtil.myToast("请求失败请检查网络后重试");
                                }
                            }
                        }).doPost();
            }
        });
    }
    //刷新
    private void initRefreshLayout() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public void refresh() {
        page = 1;
        isRefresh = true;
        if(adapter!=null) {
            // Turns off the adapter's built-in load-more; in this screen, paging is driven by the
            // scroll listener set in initRecycleView.
            adapter.setEnableLoadMore(false);
        }
        getData();

    }


    //加载更多
    private void loadMore() {
        // Moves to the next page number before the request is sent.
        page++;
        isRefresh = false;
        getData();
    }

    /**
     * Public entry point that reloads from page 1, the same as a pull-to-refresh.
     */
    public void onRefresh() {
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request 123 when a result intent came back; a return with a null intent
        // leaves the list as it is.
        if (data != null && requestCode == 123) {//发布后刷新
            refresh();
        }
    }

    private void initView()
    {
        llMain = findViewById(R.id.ll_main);
        rlTabber=findViewById(R.id.rl_tabber);
        ivBack=findViewById(R.id.iv_back);
        tvTitle=findViewById(R.id.tv_title);
        rlAdd=findViewById(R.id.rl_add);
        ivAdd=findViewById(R.id.iv_add);
        idMore=findViewById(R.id.id_more);
        idMoreBig=findViewById(R.id.id_more_big);
        swipe=findViewById(R.id.swipe);
        nestedscrollview=findViewById(R.id.nestedscrollview);
        ivBanner=findViewById(R.id.iv_banner);
        rivPortrait=findViewById(R.id.riv_portrait);
        tvName=findViewById(R.id.tv_name);
        recyclerView=findViewById(R.id.recyclerView);
        rlNothing=findViewById(R.id.rl_nothing);
        // The viewer is looked up here, and initAdapter configures it, so this must run first.
        mImageWatcher = findViewById(R.id.image_watcher);
    }

    @Override
    public void onPictureLongPress(ImageView v, String url, int pos) {

    }

    @Override
    public void load(Context context, String url, ImageWatcher.LoadCallback lc) {
        // Glide decodes the picture as a bitmap and hands it to the viewer's callback through
        // GlideSimpleTarget.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new GlideSimpleTarget(lc));
    }

    /**
     * Together with setCancelable(false), this swallows the first Back press so the loading dialog
     * stays up until the request finishes; repeated key events are not consumed.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
    public void showDialog() {
        // The dialog is created once and reused, and the key listener is attached only at
        // creation.
        if (null == sweetAlertDialog) {
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText("加载中...");
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setOnKeyListener(keylistener);
        }
        sweetAlertDialog.show();
    }
    public void dismissDialog() {
        // Dismisses only a dialog that exists and is showing, so a call with nothing shown does
        // nothing.
        if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
