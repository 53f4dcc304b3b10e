/*
 * Drives the moments feed tab. It loads pages of 20 posts from the API into a FindAdapter inside a
 * NestedScrollView. Swipe-to-refresh reloads from page 1, and scrolling to the bottom loads the
 * next page. fresh(sn) reloads the single page holding one post and swaps that post in place. When
 * logged in, onShow fetches the user's profile and shows the avatar both as the round portrait and
 * as the banner. The paging fields page, freshPage, isRefresh, loaddata and freshSn are shared by
 * refresh, fresh, loadMore and the getData response, which all read or set them.
 */
package cn.dornedex.btwbc.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.ielse.view.imagewatcher.ImageWatcher;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.AddFindActivity;
import cn.dornedex.btwbc.ui.activity.FindInfoActivity;
import cn.dornedex.btwbc.ui.activity.LoginActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.MineFindActivity;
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
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.util.Parameter;
import com.makeramen.roundedimageview.RoundedImageView;

@Layout(R.layout.fragment_find)
public class FindFragment extends BaseFragment<MainActivity> implements ImageWatcher.OnPictureLongPressListener, ImageWatcher.Loader {
    private RelativeLayout rlTabber;
    private RelativeLayout rlNothing;
    private TextView ivAdd;
    private SwipeRefreshLayout swipe;
    private RecyclerView recyclerView;
    private ImageWatcher mImageWatcher;
    private FindAdapter adapter;
    private RoundedImageView rivPortrait;
    private TextView tvName;
    private ImageWatcher imageWatcher;
    /**
     * idMore and idMoreBig are both bound to R.id.id_more_big in initView.
     */
    private ImageView ivBack,idMore;
    private TextView tvTitle;
    private ImageView ivBanner;
    private LinearLayout llMain;
    private ImageView idMoreBig;
    private RelativeLayout rlAdd;
    private TextView tvMore;
    private NestedScrollView nestedscrollview;


    @Override
    public void initViews(){
        initView();
    }

    @Override
    public void initDatas(){
        // initRecycleView, initAdapter and initRefreshLayout all run before refresh, so the
        // adapter and swipe layout exist when the first response arrives.
        ivBack.setVisibility(View.GONE);
        idMore.setImageResource(R.mipmap.moment_camera);
        initRecycleView();
        initAdapter();
        initRefreshLayout();
        refresh();

        idMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 123 is matched in onActivityResult to reload the feed after
                // posting.
                startActivityForResult(new Intent(me,AddFindActivity.class),123);
            }
        });
        rivPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(HeadlinesApp.Settings("login").getString("token"))){
                    // image is the avatar path saved by onShow. It stays null if the profile has
                    // not loaded yet.
                    jump(MineFindActivity.class,new JumpParameter().put("image",image));
                }else{
                    jump(LoginActivity.class);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add screen returns an Intent with request code 123; resultCode is
        // not checked.
        if(data!=null){
            if(requestCode==123){
                refresh();
            }
        }

    }

    @Override
    public void onShow(boolean isFirstShow){
        // The profile is only requested when a login token is stored, so logged-out users keep the
        // layout's default portrait.
        if(!TextUtils.isEmpty(HeadlinesApp.Settings("login").getString("token"))){
            HttpRequest.build(me, "https://api.example/")
                    .addHeaders("Charset", "UTF-8")
                    .addParameter("service", "App.User_User.Profile")
                    .addParameter("user_id",HeadlinesApp.Settings("login").getString("user_id"))
                    .addParameter("token",HeadlinesApp.Settings("login").getString("token"))
                    .setJsonResponseListener(new JsonResponseListener() {
                        @Override
                        public void onResponse(JsonMap jsonMap, Exception e) {
                            if(e==null){
                                Log.e("个人信息",new Gson().toJson(jsonMap));
                                // The API signals success with ret 200 inside the body; any other
                                // value shows the server's msg as a toast.
                                if(jsonMap.getInt("ret")==200){
                                    JsonMap info = jsonMap.getJsonMap("data").getJsonMap("profile");
                                    if(!isNull(info.getString("avatar"))){
                                        RequestOptions options = new RequestOptions()
                                                .centerCrop()
                                                .transform(new RoundTransform(me, 5));
                                        // Kept for the portrait click, which passes it to
                                        // MineFindActivity.
                                        image = info.getString("avatar");
                                        // An avatar containing "http" is treated as a full URL.
                                        // Otherwise it is a relative path and gets the media
                                        // attachment base prefixed.
                                        if (info.getString("avatar").indexOf("http")!=-1){
                                            Glide.with(me).load(info.getString("avatar"))
                                                    .apply(options)
                                                    .into(rivPortrait);
                                            GlideUtil.loadImage(info.getString("avatar"),R.mipmap.img_load_error,ivBanner);
                                        }else{
                                            Glide.with(me).load("http://media.example/attachment/"+info.getString("avatar"))
                                                    .apply(options)
                                                    .into(rivPortrait);
                                            GlideUtil.loadImage("http://media.example/attachment/"+info.getString("avatar"),R.mipmap.img_load_error,ivBanner);
                                        }

                                    }else{
                                        rivPortrait.setImageResource(R.mipmap.img_mine_head);
                                    }
                                }else{
                                    ToastUtil.myToast(jsonMap.getString("msg"));
                                }
                            }else{
                                //请求失败
                                Log.e("请求失败","1");
                            }
                        }
                    })
                    .doPost();
        }
        super.onShow(isFirstShow);
    }
    public void isempty(){
        // The empty placeholder only replaces the list on a refresh. An empty load-more or
        // single-post reload leaves the existing items showing.
        if(isRefresh){
            rlNothing.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * page drives normal paging. freshPage is the page used when one post (freshSn) is being
     * reloaded.
     */
    private int page = 1;
    private int freshPage = 1;
    /**
     * Only loaddata gets the explicit false; isRefresh starts false by the Java default for
     * boolean fields.
     */
    private boolean isRefresh,loaddata = false;
    private String freshSn;
    public void getData(){
        Parameter parameter  = new Parameter();
        parameter.add("service","App.Moments64_Moments64.GetMoments64List");
        // An empty freshSn means a normal page load; otherwise the request targets the page
        // holding that post.
        if(TextUtils.isEmpty(freshSn)){
            parameter.add("page",page+"");
        }else{
            parameter.add("page",freshPage+"");
        }

        parameter.add("pageSize","20");
        // User credentials are only sent when logged in, so the feed also loads anonymously.
        if(!TextUtils.isEmpty(HeadlinesApp.Settings("login").getString("token"))){
            parameter.add("user_id",HeadlinesApp.Settings("login").getString("user_id"));
            parameter.add("token",HeadlinesApp.Settings("login").getString("token"));
        }

        HttpRequest.POST(me,"https://api.example/",parameter, new JsonResponseListener() {

            @Override
            public void onResponse(JsonMap jsonMap, Exception e) {
                // Hides the "loading more" footer for every response, successful or not.
                tvMore.setVisibility(View.GONE);
                Log.e("朋友圈",new Gson().toJson(jsonMap));
                if(e==null){
                    swipe.setRefreshing(false);
                    JsonMap info = jsonMap.getJsonMap("data");
                    // The request can succeed at the HTTP level yet report failure with a data
                    // status other than "1", which is handled like an empty result.
                    if(TextUtils.equals(info.getString("status"),"1")){
                        rlNothing.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if(info.getList("info")!=null){
                            if(info.getList("info").size()>0){
                                // A refresh replaces all items. A single-post reload swaps only
                                // the adapter entry whose sn matches. A load-more appends the
                                // page.
                                if(isRefresh){
                                    adapter.setNewData(info.getList("info"));
                                }else{
                                    if(!TextUtils.isEmpty(freshSn)){
                                        // Each adapter item with the target sn is replaced by the
                                        // response item with the same sn. If the post is missing
                                        // from the returned page, nothing changes.
                                        for (int i=0;i<adapter.getData().size();i++){
                                            if(TextUtils.equals(freshSn,adapter.getData().get(i).getString("sn"))){
                                                for (int j=0;j<info.getList("info").size();j++){
                                                    if(TextUtils.equals(freshSn,info.getList("info").getJsonMap(j).getString("sn"))){
                                                        adapter.setData(i,info.getList("info").getJsonMap(j));
                                                    }
                                                }
                                            }
                                        }
                                    }else{
                                        adapter.addData(info.getList("info"));
                                    }

                                }
                                // A single-post reload leaves loaddata alone, so the paging state
                                // from earlier loads survives it.
                                if(TextUtils.isEmpty(freshSn)){
                                    // A full page of 20 suggests more may follow. For example, 20
                                    // items enable the next load-more, while 13 items stop further
                                    // paging.
                                    if(info.getList("info").size()==20){
                                        loaddata = true;
                                    }else{
                                        loaddata = false;
                                    }
                                }

                            }else{
                                //数据是空的
                                isempty();
                                loaddata = false;
                            }
                        }else{
                            //数据为空
                            isempty();
                            loaddata = false;
                        }

                    }else{
                        //获取失败
                        isempty();
                        loaddata = false;
                    }
                }else{
                    Log.e("请求失败","1"+e.toString());
                    // The spinner is stopped on network errors too, and paging is disabled until
                    // the next refresh.
                    swipe.setRefreshing(false);
                    loaddata = false;
                }

            }
        });
    }



    public void initRecycleView(){
        swipe.setColorSchemeColors(Color.rgb(0xff, 0xb3, 0x21));
        recyclerView.addItemDecoration(MyUtils.drawDivider(getContext(), LinearLayoutManager.VERTICAL, R.color.color_ddddddd));
        MyLayoutManager layoutManager = new MyLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        nestedscrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Fires only when the scroll offset equals the content height minus the viewport
                // height, i.e. exactly at the bottom.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // 加载更多
                    if(loaddata){
                        loadMore();
                    }
                }
            }
        });
    }
    public void initAdapter(){
        // The ImageWatcher is handed to the adapter so tapped pictures open in it, using this
        // fragment as loader and long-press listener.
        adapter = new FindAdapter(me,mImageWatcher,"0");
        recyclerView.setAdapter(adapter);

        mImageWatcher.setErrorImageRes(R.mipmap.error_picture);
        mImageWatcher.setOnPictureLongPressListener(this);
        mImageWatcher.setLoader(this);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the post details with type "0" and the tapped item's JsonMap.
                jump(FindInfoActivity.class,new JumpParameter().put("type","0").put("data",adapter.getData().get(position)));
            }
        });
        adapter.setOnViewClickListener(new FindAdapter.OnViewClickListener() {
            @Override
            public void ondel(int position) {

            }

            @Override
            public void onComment(int position) {
                FindCommentPopuwindows popuwindows = new FindCommentPopuwindows(me,adapter.getData().get(position).getString("sn"));
                // The same LayoutParams object is dimmed to half alpha now and restored to full
                // alpha when the comment popup is dismissed.
                final WindowManager.LayoutParams lp = me.getWindow().getAttributes();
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
                // Anchored to llMain at the bottom edge with no offset.
                popuwindows.showAtLocation(llMain, Gravity.BOTTOM, 0,0);
                popuwindows.update();
            }
        });
    }
    private void initRefreshLayout() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }
    public void refresh(){
        // Resets to page 1 and clears freshSn, so getData sends page rather than freshPage.
        page = 1;
        freshSn = "";
        isRefresh = true;
        if(adapter!=null){
            // Paging is driven by the scroll listener, not the adapter's own load-more, which
            // stays disabled. The null check covers calls made before initAdapter.
            adapter.setEnableLoadMore(false);
        }
        getData();
    }
    public void fresh(String sn){
        // Converts the post's index into its page: index 45 gives 45/20 = 2, plus 1, so page 3. If
        // sn is absent, freshPage keeps its previous value; if several match, the last one wins.
        for (int i=0;i<adapter.getData().size();i++){
            if(TextUtils.equals(sn,adapter.getData().get(i).getString("sn"))){
                // page (of 20 items) that holds this entry
                freshPage = i/20+1;
            }
        }
        freshSn = sn;
        // isRefresh false with freshSn set selects the in-place replacement branch in getData.
        isRefresh = false;
        getData();
    }
    private void loadMore(){
        // Shows the footer indicator that the next getData response hides again.
        tvMore.setVisibility(View.VISIBLE);
        loaddata = false;
        freshSn = "";
        // page is only ever advanced here and reset to 1 in refresh; a failed page is not retried
        // with the same number.
        page++;
        isRefresh = false;
        getData();
    }

    @Override
    public void load(final Context context, final String url, final ImageWatcher.LoadCallback lc) {
        // Decodes the picture as a Bitmap, which GlideSimpleTarget hands to the ImageWatcher
        // callback.
        Glide.with(context).asBitmap().load(url).into(new GlideSimpleTarget(lc));

    }

    @Override
    public void onPictureLongPress(ImageView v, String url, int pos) {
    }

    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more_big);
        swipe = findViewById(R.id.swipe);
        nestedscrollview = findViewById(R.id.nestedscrollview);
        recyclerView = findViewById(R.id.recyclerView);
        rlNothing = findViewById(R.id.rl_nothing);
        // mImageWatcher and imageWatcher refer to the same view, R.id.image_watcher.
        mImageWatcher = findViewById(R.id.image_watcher);
        rivPortrait = findViewById(R.id.riv_portrait);
        tvName = findViewById(R.id.tv_name);
        imageWatcher = findViewById(R.id.image_watcher);
        ivBanner = findViewById(R.id.iv_banner);
        llMain = findViewById(R.id.ll_main);
        idMoreBig = findViewById(R.id.id_more_big);
        tvMore = findViewById(R.id.tv_more);
    }

    private String image;
    @Override
    public void setEvents() {

    }
}
