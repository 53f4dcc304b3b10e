/*
 * Shows a searchable, paged feed of headline entries in a scroll view, with a banner on top and
 * native express ads mixed into the list. refresh and loadMore set page and isRefresh and then
 * call getData. Its POST answer either rebuilds the list and a CustomAdapter over it, or appends
 * the next page to that same list. On a refresh the first entry fills the banner, and each
 * successful answer then asks the ad SDK for a batch, which onLoadSuccess passes to processAdData
 * to render and insert one ad at a time at computed indexes. Rows open HeadInfoActivity with the
 * entry's id, tit and sid, and a privacy popup over a dimmed window is shown when the stored
 * isFirst flag is true.
 */
package cn.dornedex.btwbc.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.activity.HeadInfoActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.adapter.HeadLineAdapter;
import cn.dornedex.btwbc.ui.popuwindows.PrivacyPopuwindows;
import cn.dornedex.btwbc.utils.GlideUtil;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.MediaEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Layout(R.layout.head_line_fragment)
public class HeadLineFragment extends BaseFragment<MainActivity> implements NativeExpressAD2.AdLoadListener {

    private EditText etSearch;
    private ImageView ivBanner;
    private TextView tvBanner;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HeadLineAdapter adapter;
    /**
     * Page number sent with each request: refresh resets it to 1, loadMore raises it before
     * asking, and a failed load-more lowers it again.
     */
    private int page = 1;
    private NestedScrollView nestedscrollview;
    /**
     * After the first refresh answer this is the very list object the CustomAdapter holds, so it
     * also contains the ads inserted into the adapter, and its size counts them.
     */
    private List<JsonMap> mNormalDataList = new ArrayList<>();
    private List<Object> mNormalDatanumList = new ArrayList<>();
    private static final int PAGE_SIZE = 20;
    private static final String TAG = "广告";
    private SharedPreferences preferences;
    private boolean isFirst;
    /**
     * Mode of the most recent request; getData copies it when it starts, so a later change does
     * not alter how an earlier answer is handled.
     */
    private boolean isRefresh;
    private TextView tvMore;
    private LinearLayout llMain;
    private CustomAdapter mAdapter;
    private SwipeRefreshLayout swipe;
    /**
     * Size of the list before the newest page was added, used by onLoadSuccess as the start for ad
     * placement; it is static, so every instance of this fragment shares it.
     */
    private static int listnum=0;

    @Override
    public void initViews() {
        swipeRefreshLayout = findViewById(R.id.swipe);
        etSearch = findViewById(R.id.et_search);
        ivBanner = findViewById(R.id.iv_banner);
        tvBanner = findViewById(R.id.tv_banner);
        recyclerview = findViewById(R.id.recyclerview);
        nestedscrollview = findViewById(R.id.nestedscrollview);
        // Binds llMain, the second swipe reference and tvMore, which the load-more guard and
        // getData's answer handling read.
        initView();
    }

    @Override
    public void initDatas() {
        preferences = me.getSharedPreferences("jbttBoss", Context.MODE_PRIVATE);
        // Missing key reads as true, so a fresh install gets the privacy popup in setEvents.
        isFirst = preferences.getBoolean("isFirst", true);
        ivBanner.setImageResource(R.mipmap.icon_headline);
        tvBanner.setText("金榜头条");

        // The scroll listener and refresh listener are installed before the first refresh request
        // is sent.
        initRecycleView();
        initRefreshLayout();
        refresh();

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an ENTER key-down starts a new search; an editor action that arrives
                // without a key event, or a key-up, returns false so default handling continues.
                if (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) {
                    refresh();
                    // The search box's text is read as the key parameter by getData, so refresh
                    // uses whatever is typed there.
                    setIMMStatus(false, etSearch);
                    return true;    //已处理
                }
                return false;
            }
        });
        nestedscrollview.scrollTo(0, nestedscrollview.getTop());
    }


//广告加载

    public static final int AD_COUNT = 3;// 加载广告数量
    private NativeExpressAD2 mADManager;

    /**
     * Builds a new manager on each refresh, replacing the previous one; the load-more path in
     * getData reuses whichever manager the last refresh made.
     */
    private void refreshAd() {
        mADManager = new NativeExpressAD2(me, "YOUR_AD_POS_ID", this);
        mADManager.setAdSize(340, 0);
        // With no load_ad_count extra on the activity's intent, three ads are asked for.
        mADManager.loadAd(getLoadAdCount(me.getIntent(), AD_COUNT));

    }

    /*拉取的数量可通过Intent的load_ad_count配置，默认为ADCount*/
    public static int getLoadAdCount(Intent intent, int ADCount) {
        // A null intent falls back to the given default, as does an intent without the extra.
        if (intent == null) {
            return ADCount;
        } else {
            return intent.getIntExtra("load_ad_count", ADCount);
        }
    }


//    头条数据加载

    public void initAdapter() {

        // Builds the HeadLineAdapter variant of the list, whose row click opens HeadInfoActivity
        // with the clicked entry's id, its tit as name, and its sid.
        adapter = new HeadLineAdapter(me);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


                jump(HeadInfoActivity.class, new JumpParameter()
                        .put("id", HeadLineFragment.this.adapter.getData().get(position).getString("id")).put("name", HeadLineFragment.this.adapter.getData().get(position).getString("tit")).put("sid", HeadLineFragment.this.adapter.getData().get(position).getString("sid")));

            }
        });
        recyclerview.setAdapter(adapter);
    }

    public void initRecycleView() {
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(0xff, 0xb3, 0x21));

        LinearLayoutManager manager = new LinearLayoutManager(me);
        recyclerview.setLayoutManager(manager);
        recyclerview.setHasFixedSize(true);


        // Paging is driven by the outer scroll view's position rather than by the RecyclerView's
        // own scrolling.
        nestedscrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Paging starts only when the scroll offset exactly equals content height minus
                // viewport height, that is, at the very bottom. loadMore starts no second request
                // while a page request is still in flight.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    loadMore();
                }
            }
        });

    }


    public void getData() {
        // Each answer is handled as the kind of request that asked for it.
        final boolean refresh = isRefresh;
        // Each request posts the service name, uniacid, page, the trimmed search text as key and a
        // page size of 20.
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Toupiaosetting_Toupiaosetting.GetToupiaosettingList")
                .addParameter("uniacid", "2")
                .addParameter("page", "" + page)
                .addParameter("key", etSearch.getText().toString().trim())
                .addParameter("pageSize", "" + PAGE_SIZE)

                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("首页列表", new Gson().toJson(jsonMap));
                        // A null map leaves every view as it is, including the refresh spinner and
                        // the load-more text.
                        if (jsonMap != null) {
                            JsonMap data = jsonMap.getJsonMap("data");
                            if (e == null) {
                                tvMore.setVisibility(View.GONE);

                                // A refresh replaces the list and adapter outright; a load-more
                                // appends to the list the current adapter already wraps.
                                if (refresh) {
                                    mNormalDataList.clear();
                                    // After clear the size is 0, so listnum becomes 0 and the new
                                    // batch of ads is placed from the top of the list.
                                    listnum=mNormalDataList.size();
                                    JsonList list=data.getList("info");
                                    // The first entry is dropped from the list because the banner
                                    // above the list shows it; the code below fills the
                                    // banner from that same entry. An empty "info" list has none.
                                    if (!list.isEmpty()) list.remove(0);
                                    // The field now points at the response list itself; the old,
                                    // cleared list is dropped along with the old adapter.
                                    mNormalDataList=list;
                                    // The adapter keeps this same list object, so later addAll
                                    // calls and ad insertions change what it shows.
                                    mAdapter = new CustomAdapter(mNormalDataList);
                                    recyclerview.setAdapter(mAdapter);
                                    // Ads are requested only after the adapter exists, since
                                    // onLoadSuccess inserts into mAdapter.
                                    refreshAd();
                                    mAdapter.notifyDataSetChanged();


                                } else {
                                    // Taken before the new page is added and including any ads
                                    // already inserted, so the next ads start after the old
                                    // content; for example 22 rows here place the first new ad at
                                    // index 24.
                                    listnum=mNormalDataList.size();
                                    mNormalDataList.addAll(data.getList("info"));
                                    mAdapter.notifyDataSetChanged();
                                    mIsLoading = true;
                                    // Relies on an earlier refresh answer having created
                                    // mADManager and mAdapter.
                                    mADManager.loadAd(getLoadAdCount(me.getIntent(), AD_COUNT));
                                }


                                // An empty refresh only stops the spinner; the banner keeps its
                                // previous image, title and click target.
                                if (refresh && data.getList("info").isEmpty()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                } else if (refresh) {
                                    // Reading index 0 again here gives the banner the entry
                                    // removed above: each getList call returns a new list, so
                                    // that removal left data's "info" whole. A thumb2 value without
                                    // "http" is treated as a relative path under the media
                                    // attachment host.
                                    if (data.getList("info").getJsonMap(0).getString("thumb2").indexOf("http") != -1) {
                                        GlideUtil.loadImage(data.getList("info").getJsonMap(0).getString("thumb2"), R.mipmap.img_load_error, ivBanner);

                                    } else {
                                        GlideUtil.loadImage("http://media.example/attachment/" + data.getList("info").getJsonMap(0).getString("thumb2"), R.mipmap.img_load_error, ivBanner);

                                    }

                                    tvBanner.setText(data.getList("info").getJsonMap(0).getString("title"));
                                    swipeRefreshLayout.setRefreshing(false);
                                    ivBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The click handler reads the captured data map when
                                            // tapped, so it opens the entry that filled the
                                            // banner, passing user_info from its showlist.
                                            jump(HeadInfoActivity.class, new JumpParameter().put("id", data.getList("info").getJsonMap(0).getString("id"))
                                                    .put("name", data.getList("info").getJsonMap(0).getString("tit")).put("sid", data.getList("info").getJsonMap(0).getString("sid"))
                                                    .put("user_info", data.getList("info").getJsonMap(0).getJsonMap("showlist").getJsonMap("user_info")));
                                        }
                                    });
                                    // Returns the scroll view to its top so the refreshed banner
                                    // and list start in view.
                                    nestedscrollview.scrollTo(0, nestedscrollview.getTop());

                                }

                            } else {
                                Log.e("请求失败","1");
                                ToastUtil.myToast("请求失败请检查网络后重试");
                                swipeRefreshLayout.setRefreshing(false);
                                tvMore.setVisibility(View.GONE);
                                // The failed page is asked again next time, unless a refresh has
                                // since started paging over.
                                if (!refresh && !isRefresh) page--;
                            }
                        }
                    }
                }).doPost();

    }


    /**
     * Fills the HeadLineAdapter variant of the list with one page of entries and tells it whether
     * more pages can follow.
     */
    public void setadapter(JsonList list) {

        // A null list counts as zero entries.
        int count = list == null ? 0 : list.size();
        List data = new ArrayList<>();
        if (isRefresh) {
            for (int i = 1; i < list.size(); i++) {
                data.add(list.get(i));
            }
            mNormalDataList.clear();
            mNormalDataList.addAll(list);
            adapter.setNewData(mNormalDataList);
            nestedscrollview.scrollTo(0, nestedscrollview.getTop());


        } else if (count > 0) {
            mNormalDataList.addAll(list);
            adapter.addData(mNormalDataList);
        }

        // A short page ends paging: 12 entries, fewer than 20, call loadMoreEnd, while a full page
        // of 20 calls loadMoreComplete.
        if (count < PAGE_SIZE) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }


    /**
     * Used at start-up, by pull-to-refresh and by the search key; page 1 with isRefresh true makes
     * getData rebuild the list.
     */
    public void refresh() {
        page = 1;
        isRefresh = true;
        getData();
    }

    private void initRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();

            }
        });
    }

    @Override
    public void setEvents() {


        // Posting defers the popup until llMain has been attached, as showAtLocation needs its
        // window.
        llMain.post(new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    final PrivacyPopuwindows popupWindow = new PrivacyPopuwindows(me, "isFirst");
                    WindowManager.LayoutParams lp = me.getWindow().getAttributes();

                    // The window is dimmed to half opacity while the popup shows; the dismiss
                    // listener sets the same attributes object back to full opacity.
                    lp.alpha = 0.5f;
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            lp.alpha = 1.0f;
                            me.getWindow().setAttributes(lp);
                        }
                    });
                    me.getWindow().setAttributes(lp);
                    //设置外部的点击事件能够响应
                    popupWindow.setFocusable(true);
                    //最后一个参数是用来调整位置的
                    popupWindow.showAtLocation(llMain, Gravity.CENTER, 0, 0);
                    popupWindow.update();

                }
            }
        });

    }

    private void loadMore() {
        // The load-more text shows while a page request is in flight.
        if (tvMore.getVisibility() == View.VISIBLE) return;
        tvMore.setVisibility(View.VISIBLE);
        // The page number goes up before the request; getData takes it back if the request fails.
        page++;
        // Marks the request as an append, so getData's answer adds to the current list and may
        // roll page back on failure.
        isRefresh = false;
        getData();
    }

    private void initView() {
        llMain = findViewById(R.id.ll_main);
        swipe = findViewById(R.id.swipe);
        tvMore = findViewById(R.id.tv_more);
    }


    //广告单独逻辑
    private boolean mIsLoading = true; // 加载状态，true表示正在加载中
    // 当前第一条广告的在列表中的位置
    public static int FIRST_AD_POSITION = 1;
    // 每隔几条普通item，插入一条广告item
    public static int ITEMS_PER_AD = 6;
    // 列表中数据的总数量
    public static final int ITEMS_COUNT = 30;

    private List<NativeExpressADView> mAdViewList = new ArrayList<NativeExpressADView>();
    /**
     * Maps each ad to its latest known index in the adapter's list; render success and every bind
     * update it, and a closed ad is removed at the index stored here.
     */
    private Map<NativeExpressADData2, Integer> mAdViewPositionMap = new HashMap<>();

    @Override
    public void onNoAD(AdError error) {
        // A failed batch inserts nothing; the list keeps only its data rows and any ads already
        // placed.
        mIsLoading = false;
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
    }

    /**
     * Builds a one-line description of the ad bound to an express view, or null when no data is
     * bound.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("title:").append(adData.getTitle()).append(",");
            infoBuilder.append("desc:").append(adData.getDesc()).append(",");
            infoBuilder.append("patternType:").append(adData.getAdPatternType());
            // 视频广告附带视频信息
            if (adData.getAdPatternType() == 2) {
                infoBuilder.append(", video info: ").append(
                        getVideoInfo(adData.getProperty(AdData.VideoPlayer.class)));
            }
            return infoBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Reports state, duration and playback position of a video player, or null when there is none.
     */
    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            return "state:" + videoPlayer.getVideoState()
                    + ",duration:" + videoPlayer.getDuration()
                    + ",position:" + videoPlayer.getCurrentPosition();
        } else {
            return null;
        }
    }

    @Override
    public void onLoadSuccess(List<NativeExpressADData2> adList) {
        Log.i(TAG, "onLoadSuccess: dataSize = " + adList.size());
        mIsLoading = false;
        // 从本次新增数据的起始位置开始，逐条渲染并插入广告
        Iterator<NativeExpressADData2> iterator = adList.iterator();
        // Starts a chain of renders: processAdData handles only the first ad here and the rest
        // follow from its render callbacks.
        processAdData(listnum, iterator, 0);
        mNormalDatanumList=mAdapter.dataList;
        // Every ad of every batch is kept, rendered or not, so onDestroy can release all of them.
        mAdDataList.addAll(adList);
    }

    private List<NativeExpressADData2> mAdDataList = new ArrayList<>();
    private NativeExpressAD nativeExpressAD;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdDataList != null) {
            // Destroys each loaded ad when the fragment is destroyed, including ads never inserted
            // into the list.
            for (NativeExpressADData2 ad : mAdDataList) {
                ad.destroy();
            }
        }
    }


    /**
     * Listener for the NativeExpressADView ad type; each video callback logs its event, most with
     * the player details from getVideoInfo.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            Log.i(TAG, "onVideoInit: " + getVideoInfo(adView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            Log.i(TAG, "onVideoLoading: " + getVideoInfo(adView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            Log.i(TAG, "onVideoCached: " + getVideoInfo(adView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long l) {
            Log.i(TAG, "onVideoReady: " + getVideoInfo(adView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            Log.i(TAG, "onVideoStart: " + getVideoInfo(adView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPause: " + getVideoInfo(adView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            Log.i(TAG, "onVideoComplete: " + getVideoInfo(adView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageClose");
        }
    };

    /**
     * Renders the next ad from the iterator and, once rendering succeeds, inserts it at its
     * computed index; the render callbacks call this method again with adIndex plus one, so the
     * ads are placed one after another.
     */
    private void processAdData(final int startPosition, final Iterator<NativeExpressADData2> iterator, final int adIndex) {


        Log.i(TAG, "success");

        Log.i(TAG, new Gson().toJson(iterator));
        if (iterator.hasNext()) {

            final NativeExpressADData2 nativeExpressADData2 = iterator.next();

            // With FIRST_AD_POSITION 1 and ITEMS_PER_AD 6 and a start of 0, the ads go to indexes
            // 2, 8 and 14; each earlier insertion already sits in the list, so five data rows lie
            // between two ads.
            int nextPosition = FIRST_AD_POSITION + startPosition + ITEMS_PER_AD * adIndex + 1;

            Log.e(TAG, "startPosition:"+ startPosition);
            Log.e(TAG, "position:"+ nextPosition);
            Log.e(TAG, "mNormalDataList:"+mNormalDataList.size());


            // The chain stops at the first index outside the list, leaving the remaining ads
            // unplaced; for example with 11 entries, 14 is out of range, so a third ad is not
            // shown.
            if (nextPosition < mNormalDataList.size()) {
                Log.i(TAG, "1");

                // Fixed copy of the index for the callbacks, which run after this method has
                // returned.
                final int position = nextPosition;
                nativeExpressADData2.setAdEventListener(new AdEventListener() {
                    @Override
                    public void onClick() {
                        Log.i(TAG, "onClick, position:" + position);
                    }

                    @Override
                    public void onExposed() {
                        Log.i(TAG, "onImpression, position:" + position);
                    }

                    @Override
                    public void onRenderSuccess() {
                        Log.i(TAG, "onRenderSuccess, position:" + position);
                        // The ad is inserted only after a successful render, then the next ad is
                        // processed.
                        mAdViewPositionMap.put(nativeExpressADData2, position);
                        mAdapter.addAdToPosition(position, nativeExpressADData2);
                        mAdapter.notifyItemInserted(position);
                        processAdData(startPosition, iterator, adIndex + 1);
                    }

                    @Override
                    public void onRenderFail() {
                        Log.i(TAG, "onRenderFail, position:" + position);
                        // A failed render still advances adIndex, so its slot is skipped and the
                        // next ad takes the following one.
                        processAdData(startPosition, iterator, adIndex + 1);
                    }

                    @Override
                    public void onAdClosed() {
                        // The ad is destroyed first and then removed at the index last stored for
                        // it by render or bind.
                        nativeExpressADData2.destroy();
                        Log.i(TAG, "onAdClosed, position:" + position);
                        if (mAdapter != null) {
                            mAdapter.removeADView(mAdViewPositionMap.get(nativeExpressADData2), nativeExpressADData2);

                        }
                    }
                });

                nativeExpressADData2.setMediaListener(new MediaEventListener() {
                    @Override
                    public void onVideoCache() {
                        Log.i(TAG, "onVideoCache, position:" + position);
                    }

                    @Override
                    public void onVideoStart() {
                        Log.i(TAG, "onVideoStart, position:" + position);
                    }

                    @Override
                    public void onVideoResume() {
                        Log.i(TAG, "onVideoResume, position:" + position);
                    }

                    @Override
                    public void onVideoPause() {
                        Log.i(TAG, "onVideoPause, position:" + position);
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete, position:" + position);
                    }

                    @Override
                    public void onVideoError() {
                        Log.i(TAG, "onVideoError, position:" + position);
                    }

                });
                Log.i(TAG, nativeExpressADData2 + "  eCPM level = " + nativeExpressADData2.getECPMLevel() + "  Video duration: " + nativeExpressADData2.getVideoDuration());
                // Rendering runs asynchronously; its outcome arrives in onRenderSuccess or
                // onRenderFail above.
                nativeExpressADData2.render();
            }
        }

    }

    /**
     * Adapter over one mixed list of JsonMap entries and NativeExpressADData2 ads, choosing the
     * row layout by each item's class.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;

        /**
         * The list given to the constructor, held as is, so the fragment's changes to
         * mNormalDataList show up here.
         */
        private List<Object> dataList;

        public CustomAdapter(List data) {
            dataList = data;
        }

        void addAdToPosition(int position, NativeExpressADData2 adData) {
            // An index outside the list or a null ad leaves the list unchanged.
            if (position >= 0 && position < dataList.size()) {
                if (null != adData) {
                    dataList.add(position, adData);
                }
            }
        }

        void removeADView(int position, NativeExpressADData2 adData) {
            // Notifies the removal and then a change over all remaining rows, so each bound row is
            // rebound at its new index.
            dataList.remove(position);
            mAdapter.notifyItemRemoved(position); // position为移除view的索引
            // 更新剩余view的位置
            mAdapter.notifyItemRangeChanged(0, dataList.size());
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows.
            if (dataList != null) {
                return dataList.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Any ad object in the list is an ad row; everything else is treated as a JsonMap
            // entry.
            if (dataList.get(position) instanceof NativeExpressADData2) {
                return TYPE_AD;
            } else {
                return TYPE_DATA;
            }

        }


        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Ad rows use the express-ad layout with its container and data rows the headline
            // layout; holder fields whose ids are absent from the inflated layout stay null.
            int layoutId = viewType == TYPE_AD ? R.layout.item_express_ad : R.layout.item_headline;

            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
            return new CustomViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final CustomViewHolder holder, final int position) {

            if (TYPE_AD == getItemViewType(position)) {
                // 取出广告view显示
                final NativeExpressADData2 ad = (NativeExpressADData2) dataList.get(position);
                // Rebinding refreshes the stored index, so closing an ad removes it at its current
                // index after rows have shifted.
                mAdViewPositionMap.put(ad, position); // 缓存数据中的对应位置，当广告形式对应的View被点击关闭时，移除对应位置的数据
                View adView = ad.getAdView();
                // 保证容器中永远只有一个广告view
                if (holder.container.getChildCount() > 0 && holder.container.getChildAt(0) == adView) {
                    return; // 已经有广告view，直接返回
                }
                if (holder.container.getChildCount() > 0) {
                    holder.container.removeAllViews();
                }
                // 判断广告view是否已经被添加，若有则将其从父容器中移除
                if (adView != null && adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // The ad view is detached from any earlier parent first, because an Android view
                // can have only one parent.
                holder.container.addView(adView);
            } else {
                // Data rows show title, the tit value as type, and click and share counts.
                holder.tv_title.setText(((JsonMap) dataList.get(position)).getString("title"));
                holder.tv_type.setText(((JsonMap) dataList.get(position)).getString("tit"));
                holder.tv_read.setText("阅读:" + ((JsonMap) dataList.get(position)).getString("click"));
                holder.tv_share.setText("转发:" + ((JsonMap) dataList.get(position)).getString("share"));
                // Uses the same thumb2 rule as the banner: a value containing "http" loads
                // directly, anything else is prefixed with the attachment host.
                if (((JsonMap) dataList.get(position)).getString("thumb2").indexOf("http") != -1) {
                    GlideUtil.loadImage(((JsonMap) dataList.get(position)).getString("thumb2"), R.mipmap.img_load_error, holder.iv_banner);
                } else {
                    GlideUtil.loadImage("http://media.example/attachment/" + ((JsonMap) dataList.get(position)).getString("thumb2"), R.mipmap.img_load_error, holder.iv_banner);

                }

                holder.itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's current index: ads inserted above it after binding shift it.
                        int position = holder.getAdapterPosition();
                        // Passes id, tit as name, sid and the entry's showlist user_info to
                        // HeadInfoActivity.
                        jump(HeadInfoActivity.class, new JumpParameter().put("id", ((JsonMap) dataList.get(position)).getString("id")).put("name", ((JsonMap) dataList.get(position)).getString("tit"))
                                .put("sid", ((JsonMap) dataList.get(position)).getString("sid")).put("user_info", ((JsonMap) dataList.get(position)).getJsonMap("showlist").getJsonMap("user_info")));
                    }
                });

            }

        }


        /**
         * Holds the views of either row type; only the members from the holder's own layout are
         * non-null.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder {

            public View itemview;
            public TextView tv_title;
            public TextView tv_type;
            public TextView tv_read;
            public TextView tv_share;
            public ImageView iv_banner;
            public ViewGroup container;

            public CustomViewHolder(View itemView) {
                super(itemView);
                itemview = itemView;
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_type = itemView.findViewById(R.id.tv_type);
                tv_read = itemView.findViewById(R.id.tv_read);
                tv_share = itemView.findViewById(R.id.tv_share);
                iv_banner = itemView.findViewById(R.id.iv_banner);
                container = itemView.findViewById(R.id.express_ad_container);
            }
        }

    }

}
