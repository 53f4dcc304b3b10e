/*
 * Shows one of five "mine" lists in a pull-to-refresh RecyclerView, chosen by the "title" jump
 * parameter, and opens detail or edit screens from its rows. The "我的作品" list uses
 * MineHeadInfoAdapter and is fetched by getminedata; "我的收藏" and "我投过谁" share MineAdapter and
 * getdata with a per-title service name; the other two titles only show the empty image. refresh
 * and loadMore set the shared page and isRefresh state, then setadapter replaces or appends rows
 * and advances page. A blocking progress dialog is shown for every request and dismissed in its
 * response callback.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.ui.adapter.MineAdapter;
import cn.dornedex.btwbc.ui.adapter.MineHeadInfoAdapter;
import cn.dornedex.btwbc.widget.MyLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkNavigationBarTheme;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.NavigationBarBackgroundColor;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

@DarkStatusBarTheme(true)
@DarkNavigationBarTheme(true)
@Layout(R.layout.activity_mine)
@NavigationBarBackgroundColor(r = 255, g = 255, b = 255, a = 255)
public class MineActivity extends BaseActivity {

    private ImageView ivBack,idMore,ivNothing;
    private TextView tvTitle,tvInfo,ivAdd;
    private RelativeLayout rlTabber,rlAdd;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Consumes the first back-key event (repeat count 0) so the progress dialog stays up during a
     * request; other key events return false.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
    private SwipeRefreshLayout swipe;
    private RecyclerView recyclerview;
    private MineAdapter adapter;
    private MineHeadInfoAdapter mineadapter;
    /**
     * One-based page number sent to the server; refresh resets it to 1 and setadapter increments
     * it after each handled page.
     */
    private int page = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Service name passed to getdata; set only for the two titles that use MineAdapter.
     */
    private String service;
    /**
     * True while the first page is being fetched, so setadapter replaces the rows; loadMore sets
     * it false so rows are appended.
     */
    private boolean isRefresh;

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        // Must run first, because every later step uses the views that initView looks up.
        initView();
        initRecycleView();
        initRefreshLayout();
        // The title picks the list, and refresh and loadMore later switch on the title view's
        // text, so these case strings must match theirs exactly.
        String title = (String) getParameter().get("title");
        tvTitle.setText(title);
        switch (title) {
            case "我的作品":
                tvInfo.setText("作品列表");
                // The adapter is created before refresh because getminedata's callback calls
                // mineadapter.
                initAdapter2();
                refresh();
                break;
            case "我的粉丝":
                tvInfo.setText("粉丝列表");
                // No adapter is attached for this title, so only the empty image is shown and
                // refresh just stops the spinner.
                setEmpty();
                break;
            case "我帮助过的":
                tvInfo.setText("帮助列表");
                setEmpty();
                break;
            case "我的收藏":
                tvInfo.setText("收藏列表");
                service = "App.Phaiapicollect_Phaiapicollect.GetPhaiapicollectList";
                initAdapter();
                refresh();
                break;
            case "我投过谁":
                tvInfo.setText("投票列表");
                service = "App.Phaiapitoupiaolog_Phaiapitoupiaolog.GetPhaiapitoupiaologList";
                initAdapter();
                refresh();
                break;
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initDatas(JumpParameter parameter) {

    }

    @Override
    public void setEvents() {

    }

    /**
     * Sets the spinner color and a vertical, non-reversed layout manager; the adapter is attached
     * later by initAdapter or initAdapter2.
     */
    public void initRecycleView() {
        swipe.setColorSchemeColors(Color.rgb(0xff, 0xb3, 0x21));
        MyLayoutManager myLayoutManager=new MyLayoutManager(me ,RecyclerView.VERTICAL,false);
        recyclerview.setLayoutManager(myLayoutManager);
    }

    /**
     * Builds the MineAdapter shared by the collect and vote lists, wiring its load-more footer to
     * loadMore.
     */
    public void initAdapter() {
        adapter = new MineAdapter(me);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {

                // Here the detail screen's "id" is taken from the row's "pid", while the works
                // list passes the row's own "id".
                jump(HeadInfoActivity.class,new JumpParameter().put("id",MineActivity.this.adapter.getData().get(position).getString("pid"))
                .put("name",MineActivity.this.adapter.getData().get(position).getString("name"))
                .put("sid",MineActivity.this.adapter.getData().get(position).getString("sid"))
                .put("user_info",MineActivity.this.adapter.getData().get(position).getJsonMap("user_info")));
            }
        });
        recyclerview.setAdapter(adapter);
    }

    /**
     * Builds the works-list adapter; its row buttons call back onread and onedit with the row
     * position.
     */
    public void initAdapter2() {
        mineadapter = new MineHeadInfoAdapter(me);
        mineadapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        mineadapter.setOnViewClickListener(new MineHeadInfoAdapter.OnViewClickListener() {
            @Override
            public void onread(int pos) {
                // The detail screen's name comes from the nested user_info map's "btname", not
                // from a top-level field.
                jump(HeadInfoActivity.class,new JumpParameter().put("id",MineActivity.this.mineadapter.getData().get(pos).getString("id"))
                .put("name",MineActivity.this.mineadapter.getData().get(pos).getJsonMap("user_info").getString("btname"))
                .put("sid",MineActivity.this.mineadapter.getData().get(pos).getString("sid"))
                .put("user_info",MineActivity.this.mineadapter.getData().get(pos).getJsonMap("user_info")));
            }

            @Override
            public void onedit(int pos) {
                // Copies the row's fields into the editor's parameters; "detail" is passed as
                // "richstring" and "pics" is passed as the raw value from get rather than as a
                // string.
                jump(AddHeadLineActivity.class,new JumpParameter().put("id",MineActivity.this.mineadapter.getData().get(pos).getString("id"))
                .put("sid",MineActivity.this.mineadapter.getData().get(pos).getString("sid"))
                .put("richstring",MineActivity.this.mineadapter.getData().get(pos).getString("detail"))
                .put("sound",MineActivity.this.mineadapter.getData().get(pos).getString("sound"))
                .put("name",MineActivity.this.mineadapter.getData().get(pos).getString("name"))
                .put("describe",MineActivity.this.mineadapter.getData().get(pos).getString("describe"))
                .put("phone",MineActivity.this.mineadapter.getData().get(pos).getString("phone"))
                .put("lianjie",MineActivity.this.mineadapter.getData().get(pos).getString("lianjie"))
                .put("describe2",MineActivity.this.mineadapter.getData().get(pos).getString("describe2"))
                .put("pics",MineActivity.this.mineadapter.getData().get(pos).get("pics")));
            }
        });
        recyclerview.setAdapter(mineadapter);
    }

    /**
     * Posts the works-list request for the current page with the login user_id and token, then
     * routes the response into mineadapter.
     */
    public void getminedata() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Phaiapimynamed_Phaiapimynamed.GetPhaiapimynamedList")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("page", page + "")
                .addParameter("pageSize", PAGE_SIZE + "")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        dismissDialog();
                        swipe.setRefreshing(false);
                        if (e == null) {
                            JsonMap info = jsonMap.getJsonMap("data");
                            // Only status 1 with a non-empty "info" list shows rows; after a
                            // refresh, load-more is turned back on because refresh switched it
                            // off.
                            if (info.getInt("status") == 1) {
                                if (info.getList("info") != null) {
                                    if (info.getList("info").size() > 0) {
                                        ivNothing.setVisibility(View.GONE);
                                        recyclerview.setVisibility(View.VISIBLE);
                                        setadapter((info.getList("info")), "1");
                                        if (isRefresh) {
                                            mineadapter.setEnableLoadMore(true);
                                        }
                                    } else if (!isRefresh) {
                                        setadapter(info.getList("info"), "1");
                                    } else {
                                        setEmpty();
                                    }
                                } else {
                                    // A null list or a status other than 1 hides the list even
                                    // when earlier pages are already shown.
                                    setEmpty();
                                }
                            } else {
                                setEmpty();
                            }
                        } else if (mineadapter.getData().isEmpty()) {
                            setEmpty();
                        } else {
                            // A failed request keeps the rows shown; paging resumes after a pull-to-refresh.
                            mineadapter.setEnableLoadMore(false);
                        }
                    }
                }).doPost();
    }

    /**
     * Same flow as getminedata, but for the given service and feeding MineAdapter through sort
     * "0".
     */
    public void getdata(String service) {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", service)
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("page", page + "")
                .addParameter("pageSize", PAGE_SIZE + "")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        dismissDialog();
                        swipe.setRefreshing(false);
                        if (e == null) {
                            JsonMap info = jsonMap.getJsonMap("data");
                            if (info.getInt("status") == 1) {
                                if (info.getList("info") != null) {
                                    if (info.getList("info").size() > 0) {
                                        ivNothing.setVisibility(View.GONE);
                                        recyclerview.setVisibility(View.VISIBLE);
                                        setadapter((info.getList("info")), "0");

                                        if (isRefresh) {
                                            adapter.setEnableLoadMore(true);
                                        }
                                    } else if (!isRefresh) {
                                        setadapter(info.getList("info"), "0");
                                    } else {
                                        setEmpty();
                                    }
                                } else {
                                    setEmpty();
                                }
                            } else {
                                setEmpty();
                            }
                        } else if (adapter.getData().isEmpty()) {
                            setEmpty();
                        } else {
                            // A failed request keeps the rows shown; paging resumes after a pull-to-refresh.
                            adapter.setEnableLoadMore(false);
                        }
                    }
                }).doPost();
    }

    /**
     * Swaps the RecyclerView for the "nothing" image.
     */
    public void setEmpty() {
        ivNothing.setVisibility(View.VISIBLE);
        recyclerview.setVisibility(View.GONE);
    }

    // sort "0" fills the MineAdapter list, anything else the MineHeadInfoAdapter list
    public void setadapter(JsonList list, String sort) {
        // Example: a refresh returning 20 rows calls setNewData, and since 20 is not below
        // PAGE_SIZE it calls loadMoreComplete and page becomes 2. A later load-more returning 7
        // rows calls addData, then loadMoreEnd(false), and page becomes 3.
        int count=0;
       if(TextUtils.equals("0",sort)){
           if (list!=null){
               count=list.size();
           }
           if (isRefresh) {
               // On a refresh the list replaces all rows; a null list still gives count 0 and ends
               // loading.
               adapter.setNewData(list);
           } else {
               if (count > 0) {
                   adapter.addData(list);
               }
           }
           if (count < PAGE_SIZE) {
               // A page shorter than PAGE_SIZE marks the end of the data; isRefresh is passed, so
               // the end is flagged true on a first page and false on later ones.
               adapter.loadMoreEnd(isRefresh);
           } else {
               adapter.loadMoreComplete();
           }
           page++;
       }else{
           if (list!=null){
               count=list.size();
           }
           if (isRefresh) {
               mineadapter.setNewData(list);
           } else {
               if (count > 0) {
                   mineadapter.addData(list);
               }
           }
           if (count < PAGE_SIZE) {
               mineadapter.loadMoreEnd(isRefresh);
           } else {
               mineadapter.loadMoreComplete();
           }
           page++;
       }


    }
    /**
     * Resets paging and fetches the first page for the current title. Load-more is disabled first
     * so the footer can't request a page while page is reset; the success path turns it back on.
     */
    public void refresh() {
        page = 1;
        isRefresh = true;
        String key = tvTitle.getText().toString().trim();
        switch (key) {
            case "我的作品":
                if (mineadapter != null) {
                    mineadapter.setEnableLoadMore(false);
                }
                getminedata();
                break;
            case "我的粉丝":
                // No request is made for these titles, so the spinner started by the pull is
                // stopped here.
                swipe.setRefreshing(false);
                break;
            case "我帮助过的":
                swipe.setRefreshing(false);
                break;
            case "我的收藏":
                if (adapter != null) {
                    adapter.setEnableLoadMore(false);
                }
                getdata(service);
                break;
            case "我投过谁":
                if (adapter != null) {
                    adapter.setEnableLoadMore(false);
                }
                getdata(service);
                break;
        }
    }

    /**
     * Fetches the next page for the current title using the page left by setadapter; the fans and
     * help titles do nothing.
     */
    private void loadMore() {
        isRefresh = false;
        String key = tvTitle.getText().toString().trim();
        switch (key) {
            case "我的作品":
                getminedata();
                break;
            case "我的粉丝":
                break;
            case "我帮助过的":
                break;
            case "我的收藏":
                getdata(service);
                break;
            case "我投过谁":
                getdata(service);
                break;
        }
    }

    /**
     * A pull gesture goes through the same refresh path as the first load.
     */
    private void initRefreshLayout() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Looks up the layout's views; several of them are stored but not used elsewhere in this
     * class.
     */
    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvInfo = findViewById(R.id.tv_info);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more);
        swipe=findViewById(R.id.swipe);
        recyclerview=findViewById(R.id.recyclerview);
        ivNothing=findViewById(R.id.iv_nothing);
    }

    /**
     * Creates the progress dialog once and reuses it; it is not cancelable and uses keylistener
     * for the back key.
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
     * Checks both null and isShowing, so it is harmless before the first show or when called
     * twice.
     */
    public void dismissDialog() {
        if (sweetAlertDialog != null) {
            if (sweetAlertDialog.isShowing()) {
                sweetAlertDialog.dismiss();
            }
        }
    }
}
