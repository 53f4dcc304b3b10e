/*
 * Shows a paged list of points records for the logged-in user, with pull-to-refresh and load-more.
 * `initViews` builds the views, layout manager, adapter and refresh listener, then calls `refresh`
 * to load page 1. `refresh` and `loadMore` set `isRefresh` and call `getData`, which posts `page`
 * and `PAGE_SIZE` with the `user_id` and `token` from the "login" settings. Rows in the response
 * go to `setadapter`, which replaces or appends them, decides whether more pages remain and
 * advances `page`. `setEmpty` swaps the list for a placeholder image.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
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
import cn.dornedex.btwbc.ui.adapter.CreditDetailsAdapter;
import cn.dornedex.btwbc.widget.MyLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

/**
 * 积分明细
 */
@Layout(R.layout.activity_credit_details)
public class CreditDetailsActivity extends BaseActivity {

    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private ImageView idMore;
    private SwipeRefreshLayout swipe;
    private RecyclerView recyclerview;
    private ImageView ivNothing;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Next page to request, counted from 1. `refresh` resets it to 1 and `setadapter` increments
     * it after each page that is handled.
     */
    private int page = 1;
    private static final int PAGE_SIZE = 20;
    private CreditDetailsAdapter adapter;
    /**
     * True while the pending response should replace the list, false when it should be appended.
     */
    private boolean isRefresh;

    @Override
    public void initViews() {
        initView();
        initRecycleView();
        initAdapter();
        initRefreshLayout();
        // This must run last because `refresh` uses the adapter and the swipe layout set up by the
        // calls above.
        refresh();
    }

    @Override
    public void initDatas(JumpParameter parameter) {

    }

    public void initRecycleView() {
        swipe.setColorSchemeColors(Color.rgb(255, 179, 33));
        MyLayoutManager myLayoutManager = new MyLayoutManager(me, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(myLayoutManager);
    }

    public void initAdapter() {
        adapter = new CreditDetailsAdapter(me);
        // The adapter fires this callback when the list scrolls near its end and load-more is
        // enabled.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        recyclerview.setAdapter(adapter);
    }

    public void getData() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Phaiapirecord_Phaiapirecord.GetPhaiapirecordList")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("page", page + "")
                .addParameter("pageSize", PAGE_SIZE + "")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        dismissDialog();
                        // Both the dialog and the swipe spinner are stopped before the response is
                        // examined, whatever the outcome.
                        swipe.setRefreshing(false);
                        if (e == null) {
                            JsonMap data = jsonMap.getJsonMap("data");
                            // With status 1 and a non-empty `info`, the list is shown and filled;
                            // on a refresh, load-more is re-enabled after `refresh` turned it off.
                            // An empty `info` during load-more still goes to `setadapter`, so
                            // paging ends. An empty `info` on a refresh shows the placeholder.
                            if (data.getInt("status") == 1) {
                                if (data.getList("info") != null) {
                                    if (data.getList("info").size() > 0) {
                                        ivNothing.setVisibility(View.GONE);
                                        recyclerview.setVisibility(View.VISIBLE);
                                        setadapter(data.getList("info"));
                                        if (isRefresh) {
                                            adapter.setEnableLoadMore(true);
                                        }
                                    } else if (!isRefresh) {
                                        setadapter(data.getList("info"));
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

    public void setEmpty() {
        ivNothing.setVisibility(View.VISIBLE);
        recyclerview.setVisibility(View.GONE);
    }

    public void setadapter(JsonList jsonList) {
        // A null list counts as size 0. Example: a refresh returns 20 rows, so `setNewData` runs,
        // 20 is not below 20, `loadMoreComplete` is called and `page` goes from 1 to 2. A
        // load-more then returns 7 rows, so `addData` runs, `loadMoreEnd(false)` shows the end
        // view and `page` becomes 3.
        int size = jsonList == null ? 0 : jsonList.size();
        if (isRefresh) {
            adapter.setNewData(jsonList);
        } else {
            if (size > 0) {
                adapter.addData(jsonList);
            }
        }
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
        // `page` advances even on a short or empty page.
        page++;
    }

    public void refresh() {
        page = 1;
        isRefresh = true;
        // Turning load-more off while page 1 is being fetched again stops the load-more callback
        // from firing in the middle of a refresh.
        if (adapter != null) {
            adapter.setEnableLoadMore(false);
        }
        getData();
    }

    private void loadMore() {
        // `page` is not changed here; it already holds the value advanced by the last
        // `setadapter`.
        isRefresh = false;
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
        swipe = findViewById(R.id.swipe);
        recyclerview = findViewById(R.id.recyclerview);
        ivNothing = findViewById(R.id.iv_nothing);
        tvTitle.setText("积分明细");
    }

    @Override
    public void setEvents() {

    }

    /**
     * The dialog is built once and then reused. It cannot be cancelled, and `keylistener` consumes
     * the back key.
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

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The first back event is consumed. Repeats return false, and `setCancelable(false)`
            // still keeps the dialog open.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    public void dismissDialog() {
        // The check makes dismissing a no-op when no dialog exists yet or it is already hidden.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
