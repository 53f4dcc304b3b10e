/*
 * Shows a user profile passed in by the caller and, below it, a paged list fetched by POST for
 * that user's sid and the selected tab type. initDatas fills the header and sets up the list,
 * swipe-refresh and tabs; initTable then calls refresh(), which sets page and isRefresh and calls
 * getData(). The response handler reads those fields to decide between replacing the list and
 * banner or appending a page, and it sets isload, which the scroll listener checks before calling
 * loadMore(). A non-cancelable progress dialog is shown for every request and dismissed when its
 * response arrives.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.bean.Bean;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.ui.adapter.HeadLineAdapter;
import cn.dornedex.btwbc.utils.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one user's header (picture, name, level, read count) above a paged list with two tabs,
 * "hot" and "new". On each refresh, item 0 of the response (if any) fills the banner.
 */
@Layout(R.layout.activity_user_list)
public class UserListActivity extends BaseActivity {
    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private ImageView idMore;
    private ImageView idMoreBig;
    private LinearLayout llUser;
    private RoundedImageView ivPic;
    private TextView tvType;
    private TextView tvName;
    private TextView tvPosition;
    private TextView tvRead;
    private TextView tvTime;
    private TabLayout tablebayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipe;
    private HeadLineAdapter madapter;
    private ImageView ivBanner;
    private TextView tvBanner;
    private NestedScrollView nestedscrollview;

    /**
     * Page number sent with each request, starting at 1; refresh() resets it and loadMore()
     * increments it before getData().
     */
    private int page = 1;
    /**
     * Read by the response handler when the reply arrives, not when the request is sent: true
     * means the reply replaces the list and banner, false means it is appended.
     */
    private boolean isRefresh;
    /**
     * Set only after a successful response: true when the last page came back with exactly 10
     * items, so reaching the bottom may fetch the next page; false stops further loads.
     */
    private boolean isload;
    private int PAGE_SIZE;
    /**
     * Profile map from the caller; its btname, levelname and click fields fill the header.
     */
    private JsonMap user_info;

    private SweetAlertDialog sweetAlertDialog;
    private String sid;
    /**
     * Tag of the selected tab ("hot" or "new"), sent as the type parameter.
     */
    private String type;
    private String image;

    /**
     * Consumes the first Back press on the progress dialog so Back cannot close it while a request
     * runs; repeated key events, with a repeat count above 0, are not consumed.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    @Override
    public void initViews() {
        // Tints the status bar with the color_308bfe resource and a status bar alpha of 0.
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe),0);
        // initDatas fills the views looked up here, so this lookup has to happen first.
        initView();
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        user_info = (JsonMap) parameter.get("user_info");
        sid = parameter.getString("sid");
        image = parameter.getString("iv_pic");
        // A value containing "http" anywhere is loaded as a full URL; any other value is treated
        // as a path and prefixed with the fixed media attachment base.
        if (image.indexOf("http")!= -1) {
            GlideUtil.loadImageSize(image, R.mipmap.img_mine_head, R.mipmap.img_mine_head,ivPic);
            Log.e("image123",image);
        }else{
            GlideUtil.loadImageSize("http://media.example/attachment/"+image, R.mipmap.img_mine_head, R.mipmap.img_mine_head,ivPic);
            Log.e("image1234",image);
        }
        tvName.setText(user_info.getString("btname"));
        tvPosition.setText(user_info.getString("levelname"));
        // The click count is shown with the suffix 阅读 appended, e.g. "120阅读".
        tvRead.setText(user_info.getString("click")+"阅读");
        // The layout manager, adapter and refresh listener are set up before initTable(), because
        // initTable() starts the first request, whose response goes to madapter and swipe.
        initRecycleView();
        initAdapter();
        initRefreshLayout();
        initTable();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initTable() {
        // The tab tag is the value sent as type; the name is the visible label.
        List<Bean> beanList = new ArrayList<>();
        beanList.add(new Bean("hot", "热门"));
        beanList.add(new Bean("new", "最新"));
        if (beanList.size() > 0) {
            for (int i = 0; i < beanList.size(); i++) {
                tablebayout.addTab(tablebayout.newTab().setText(beanList.get(i).getName()).setTag(beanList.get(i).getId()));
            }
        }
        // The first tab added becomes the selected one, so this reads "hot". The first refresh()
        // is called directly because the listener below is attached only after the tabs exist, so
        // adding them triggers no extra request.
        type=tablebayout.getTabAt(tablebayout.getSelectedTabPosition()).getTag().toString();
        refresh();
        tablebayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs restarts at page 1 with a full refresh, so setNewData replaces
                // the previous tab's list.
                page = 1;
                type=tablebayout.getTabAt(tablebayout.getSelectedTabPosition()).getTag().toString();
                refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }



    @Override
    public void setEvents() {
    }

    /**
     * Posts the request for the current sid, type and page with a fixed page size of 10 and
     * handles the reply in its listener, which also closes the dialog shown here.
     */
    public void getData(){
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service","App.Toupiaosetting_Toupiaosetting.GetToupiaosettingList")
                .addParameter("sid",sid)
                .addParameter("type",type)
                .addParameter("page", page + "")
                .addParameter("pageSize", "10")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("首页列表", new Gson().toJson(jsonMap));
                        // The dialog and the refresh spinner close before e is checked, so they
                        // also close on a failed request.
                        dismissDialog();
                        swipe.setRefreshing(false);
                        // The "data" map is read before e is checked; on success it holds the
                        // "info" list and the "count_info" count used below.
                        JsonMap data = jsonMap.getJsonMap("data");
                        if (e == null) {
                            // A refresh that returns an empty list clears the adapter by setting
                            // that empty list.
                            if (isRefresh && data.getList("info").isEmpty()) {
                                // An empty first page has no item 0 for the banner.
                                madapter.setNewData(data.getList("info"));
                            } else if (isRefresh) {
                                // Index 0 is removed from the list given to the adapter. The
                                // banner image, title and click below read index 0 of "info" again
                                // from data.
                                JsonList info = data.getList("info");
                                info.remove(0);
                                madapter.setNewData(info);
                                if (data.getList("info").getJsonMap(0).getString("thumb2").indexOf("http") != -1) {
                                    GlideUtil.loadImage(data.getList("info").getJsonMap(0).getString("thumb2"),R.mipmap.img_load_error,ivBanner);
                                }else{
                                    GlideUtil.loadImage("http://media.example/attachment/"+data.getList("info").getJsonMap(0).getString("thumb2"),R.mipmap.img_load_error,ivBanner);
                                }
                                tvBanner.setText(data.getList("info").getJsonMap(0).getString("title"));
                                // Reads data when clicked, and each refresh installs a new
                                // listener, so the banner follows the latest refresh.
                                ivBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jump(HeadInfoActivity.class,new JumpParameter()
                                                .put("id", data.getList("info").getJsonMap(0).getString("id"))
                                                .put("name",data.getList("info").getJsonMap(0).getString("tit"))
                                                .put("sid", data.getList("info").getJsonMap(0).getString("sid"))
                                                .put("user_info",data.getList("info").getJsonMap(0).getJsonMap("showlist").getJsonMap("user_info")));
                                    }
                                });
                                // Brings the outer scroll view back to the top after new
                                // first-page jsonMap.
                                nestedscrollview.scrollTo(0, 0);
                            } else {
                                // Load-more results are appended after the rows already shown.
                                madapter.addData(data.getList("info"));
                            }

                            // A page of exactly 10 items, matching the pageSize sent, means more
                            // may exist; any other count, e.g. 7, marks the end. loadMoreEnd
                            // receives isRefresh as its argument.
                            if (data.getInt("count_info") != 10) {
                                madapter.loadMoreEnd(isRefresh);
                                isload = false;
                                Log.e("size", data.getInt("count_info") + "");
                            } else {
                                madapter.loadMoreComplete();
                                Log.e("size", data.getInt("count_info") + "");
                                isload = true;
                            }
                        } else {
                            //请求失败
                            Log.e("请求失败", "1");
                            // The failed page is asked for again by the next load-more.
                            if (!isRefresh) {
                                // loadMore() had already advanced page, so stepping it back lets
                                // the next load-more ask for the same page; a refresh stays at
                                // page 1.
                                page = page - 1;
                            }
                        }
                    }
                }).doPost();
    }
    /**
     * Sets only the spinner colour and the layout manager; the adapter is attached in
     * initAdapter().
     */
    public void initRecycleView() {
        swipe.setColorSchemeColors(Color.rgb(255, 179, 33));
        LinearLayoutManager manager = new LinearLayoutManager(me);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
    }

    public void initAdapter() {
        madapter = new HeadLineAdapter(me);
        //设置加载更多触发事件
        madapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //设置nestedscrollview滑动事件，要不然没办法判断到底部。
                nestedscrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // 判断滚动到底部
                        if(scrollY == (v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight())){
                            // isload is false when the last page was short or no page has come
                            // back yet, so nothing is requested.
                            if (isload == true){
                                loadMore();
                            }else{
                                Log.e("isload",isload+"");
                            }
                        }else {
                            Log.e("滑动","11");
                        }
                    }
                });
            }
        });
        // Opens the detail screen for the tapped row, passing its id, tit (as name), sid and
        // showlist.user_info. position indexes the adapter's list, which after a refresh does not
        // contain the item removed for the banner.
        madapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                jump(HeadInfoActivity.class,new JumpParameter()
                        .put("id", madapter.getData().get(position).getString("id"))
                        .put("name",madapter.getData().get(position).getString("tit"))
                        .put("sid", madapter.getData().get(position).getString("sid"))
                        .put("user_info",madapter.getData().get(position).getJsonMap("showlist").getJsonMap("user_info")));
            }
        });
        recyclerView.setAdapter(madapter);
    }

    /**
     * Advances page and marks the reply as an append before calling getData(); a failed reply
     * steps page back.
     */
    private void loadMore() {
        page = page + 1;
        isRefresh = false;
        getData();
    }

    /**
     * Resets to page 1 and marks the next reply as a replace; used by the first load, tab changes
     * and swipe-to-refresh.
     */
    public void refresh() {
        page = 1;
        isRefresh = true;
        getData();
    }

    private void initRefreshLayout() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more);
        idMoreBig = findViewById(R.id.id_more_big);
        llUser = findViewById(R.id.ll_user);
        ivPic = findViewById(R.id.iv_pic);
        tvType = findViewById(R.id.tv_type);
        tvName = findViewById(R.id.tv_name);
        tvPosition = findViewById(R.id.tv_position);
        tvRead = findViewById(R.id.tv_read);
        tvTime = findViewById(R.id.tv_time);
        tablebayout = findViewById(R.id.tablebayout);
        recyclerView = findViewById(R.id.recyclerView);
        swipe = findViewById(R.id.swipe);
        ivBanner = findViewById(R.id.iv_banner);
        tvBanner = findViewById(R.id.tv_banner);
        nestedscrollview = findViewById(R.id.nestedscrollview);
    }

    /**
     * Creates the dialog once and reuses it for later requests; it is non-cancelable, and
     * keylistener also consumes Back.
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
     * Does nothing when no dialog has been created yet or it is already hidden.
     */
    public void dismissDialog() {
        if (sweetAlertDialog != null) {
            if (sweetAlertDialog.isShowing()) {
                sweetAlertDialog.dismiss();
            }
        }
    }
}
