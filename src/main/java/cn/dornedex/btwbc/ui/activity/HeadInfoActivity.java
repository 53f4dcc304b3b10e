/*
 * Shows one work and lets the user act on it. initDatas reads the jump parameters, fills the board
 * from a passed user_info, sets up the comment list, then starts two independent requests: getData
 * for the work and OnRefrsh for its comments. A successful getData fills the views through
 * setWork, which also keeps title and image for sharing and may replace user_info. For a stored
 * token it then calls addRead, whose answer can open a points popup. Vote and collect go through
 * post. Every popup goes through showPop, and getData and post share one lazily made loading
 * dialog.
 */
package cn.dornedex.btwbc.ui.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.ui.adapter.CommentAdapter;
import cn.dornedex.btwbc.ui.popuwindows.CommentPopuwindows;
import cn.dornedex.btwbc.ui.popuwindows.IntegralPopuwindows;
import cn.dornedex.btwbc.ui.popuwindows.RewardPopuwindows;
import cn.dornedex.btwbc.ui.popuwindows.SharePopuwindows;
import cn.dornedex.btwbc.utils.GlideUtil;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.widget.MyLayoutManager;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Detail of one work (JumpParameter id, name, sid and, from some callers, user_info): the work,
 * its board, its comments, and comment, share, tip, vote, collect and take-part actions.
 */
@Layout(R.layout.activity_head_info)
public class HeadInfoActivity extends BaseActivity {

    private LinearLayout llMain;
    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llBoard;
    private RoundedImageView ivPic;
    private TextView tvBoard;
    private TextView tvWorkTitle;
    private TextView tvClick;
    private TextView tvShare;
    private TextView tvPoll;
    private WebView webview;
    private RecyclerView recyclerView;
    /**
     * The bottom action row: comment, share, tip, vote, collect and take part.
     */
    private TextView tvComment, tvShareBtn, tvReward, tvVote, tvCollect, tvJoin;
    private CommentAdapter adapter;
    /**
     * Created on the first showDialog and reused by every later request of this screen.
     */
    private SweetAlertDialog sweetAlertDialog;

    private String id;
    private String sid;
    /**
     * title and image start empty, so a share tapped before the work loads passes empty strings
     * rather than null.
     */
    private String title = "";
    private String image = "";
    /**
     * Null until a caller passes it or a loaded work brings a non-empty one; while it is null,
     * setBoard and the board click do nothing.
     */
    private JsonMap user_info;

    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        initView();
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        id = parameter.getString("id");
        sid = parameter.getString("sid");
        tvTitle.setText(parameter.getString("name"));
        // Absent when opened from a HeadLineFragment row; the loaded work then supplies its board.
        user_info = (JsonMap) parameter.get("user_info");
        setBoard();
        // With nested scrolling off, the list does not take part in its parent's nested scrolling.
        recyclerView.setLayoutManager(new MyLayoutManager(me, RecyclerView.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new CommentAdapter(me);
        adapter.setOnViewClickListener(new CommentAdapter.OnViewClickListener() {
            @Override
            public void onComment(int position) {
                // A reply passes the tapped comment's id as the last argument, whereas the bottom
                // comment button passes "".
                showPop(new CommentPopuwindows(me, id, sid, adapter.getData().get(position).getString("id")), Gravity.BOTTOM);
            }
        });
        recyclerView.setAdapter(adapter);
        // The two requests are not chained, so the comments can arrive before or after the work.
        getData();
        OnRefrsh();
    }

    @Override
    public void setEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(new CommentPopuwindows(me, id, sid, ""), Gravity.BOTTOM);
            }
        });
        tvShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the image and title from the last setWork; if the work has not loaded yet,
                // both are "".
                showPop(new SharePopuwindows(me, image, id, sid, title), Gravity.BOTTOM);
            }
        });
        tvReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(new RewardPopuwindows(me), Gravity.BOTTOM);
            }
        });
        tvVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vote sends type "vote"; collect below passes null, so it sends no type parameter
                // at all.
                post("App.Phaiapitoupiao_Phaiapitoupiao.AddPhaiapitoupiao", "vote", tvVote, "已投票");
            }
        });
        tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post("App.Phaiapicollect_Phaiapicollect.AddPhaiapicollect", null, tvCollect, "已收藏");
            }
        });
        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sid is passed on; the new entry belongs to this work's board.
                jump(AddHeadLineActivity.class, new JumpParameter().put("sid", sid));
            }
        });
        llBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until user_info is known.
                if (user_info != null) {
                    jump(UserListActivity.class, new JumpParameter().put("user_info", user_info)
                            .put("sid", sid).put("iv_pic", user_info.getString("avatar")));
                }
            }
        });
    }

    /**
     * Loads the work (the server counts the click) and, for a logged-in user, records a full read.
     */
    public void getData() {
        // The dialog is not cancelable, so it blocks the screen until the response arrives.
        showDialog();
        // user_id and token come from Settings("login"), which LoginActivity writes.
        HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Toupiaosetting_Toupiaosetting.GetToupiaosettingInfo")
                .addParameter("id", id)
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("作品详情", new Gson().toJson(jsonMap));
                        // Dismissed before any branch, so the spinner closes on a network error
                        // and on a server error alike.
                        dismissDialog();
                        if (e != null) {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        } else if (jsonMap.getInt("ret") != 200) {
                            ToastUtil.myToast(jsonMap.getString("msg"));
                        } else {
                            setWork(jsonMap.getJsonMap("data").getJsonMap("info"));
                            // TextUtils.isEmpty is true for both null and "", so a read is
                            // recorded only when a token has been stored.
                            if (!TextUtils.isEmpty(HeadlinesApp.Settings("login").getString("token"))) {
                                addRead();
                            }
                        }
                    }
                }).doPost();
    }

    private void setWork(JsonMap info) {
        title = info.getString("title");
        image = info.getString("thumb2");
        tvWorkTitle.setText(title);
        tvClick.setText("阅读:" + info.getString("click"));
        tvShare.setText("转发:" + info.getString("share"));
        tvPoll.setText("票数:" + info.getString("poll"));
        // Only the string "1" counts as done; any other value, including a missing one, shows the
        // button in its undone state.
        tvVote.setText("1".equals(info.getString("isvote")) ? "已投票" : "投票");
        tvCollect.setText("1".equals(info.getString("iscollect")) ? "已收藏" : "收藏");
        StringBuilder html = new StringBuilder();
        Object pics = info.get("pics");
        // pics is used only when it parses as a List. Each entry becomes an img capped at the page
        // width, and all of them come before the detail HTML.
        if (pics instanceof List) {
            for (Object pic : (List) pics) {
                html.append("<img src=\"").append(pic).append("\" style=\"max-width:100%\"/><br/>");
            }
        }
        html.append(info.getString("detail"));
        // With a null base URL, the images must have absolute src values to load.
        webview.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        // The server's user_info replaces the passed one only when it is non-empty; otherwise the
        // board from the jump parameters stays.
        if (!info.getJsonMap("user_info").isEmpty()) {
            user_info = info.getJsonMap("user_info");
            setBoard();
        }
    }

    private void setBoard() {
        if (user_info != null) {
            tvBoard.setText(user_info.getString("btname"));
            // R.mipmap.img_mine_head is passed for both drawable arguments of the avatar load.
            GlideUtil.loadImageSize(user_info.getString("avatar"), R.mipmap.img_mine_head, R.mipmap.img_mine_head, ivPic);
        }
    }

    /** Records the full read once the work is shown; the server awards the points once a day. */
    private void addRead() {
        HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Phaiapirecord_Phaiapirecord.AddPhaiapirecord")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("type", "read")
                .addParameter("pid", id)
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("阅读", new Gson().toJson(jsonMap));
                        // The popup needs ret 200, status 1 and a screen that is not finishing.
                        // Without the last check, a late answer could try to show a popup over a
                        // closing activity.
                        if (e == null && jsonMap.getInt("ret") == 200 && jsonMap.getJsonMap("data").getInt("status") == 1
                                && !isFinishing()) {
                            // The popup text is the server's data.info.msg.
                            showPop(new IntegralPopuwindows(me, jsonMap.getJsonMap("data").getJsonMap("info").getString("msg")), Gravity.CENTER);
                        }
                    }
                }).doPost();
    }

    /**
     * Votes (type "vote") or collects (type null) this work, toasts the server's answer and on
     * success marks the button done.
     */
    private void post(String service, String type, final TextView button, final String done) {
        showDialog();
        HttpRequest request = HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", service)
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("pid", id)
                .addParameter("sid", sid);
        // Collect leaves out type entirely rather than sending an empty one.
        if (type != null) {
            request.addParameter("type", type);
        }
        request.setJsonResponseListener(new JsonResponseListener() {
            @Override
            public void onResponse(JsonMap jsonMap, Exception e) {
                // The log tag is the service name, so votes and collects can be told apart in the
                // log.
                Log.e(service, new Gson().toJson(jsonMap));
                dismissDialog();
                if (e != null) {
                    ToastUtil.myToast("请求失败请检查网络后重试");
                } else if (jsonMap.getInt("ret") == 200 && jsonMap.getJsonMap("data").getInt("status") == 1) {
                    ToastUtil.myToast(jsonMap.getJsonMap("data").getJsonMap("info").getString("msg"));
                    // The button only ever switches to its done label; nothing here switches it
                    // back.
                    button.setText(done);
                } else {
                    ToastUtil.myToast(jsonMap.getString("msg"));
                }
            }
        }).doPost();
    }

    /** Reloads the comments (CommentPopuwindows calls this after a post). */
    public void OnRefrsh() {
        // Always page 1 with pageSize 100, so at most 100 comments are shown and there is no
        // paging.
        HttpRequest.build(me, "https://api.example/").addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Phaiapicomment_Phaiapicomment.GetPhaiapicommentList")
                .addParameter("pid", id)
                .addParameter("page", "1")
                .addParameter("pageSize", "100")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("评论列表", new Gson().toJson(jsonMap));
                        // The list is replaced only when info is a list; on a network error the
                        // comments already shown stay.
                        if (e == null && jsonMap.getJsonMap("data").getList("info") != null) {
                            adapter.setNewData(jsonMap.getJsonMap("data").getList("info"));
                        }
                    }
                }).doPost();
    }

    /** Shows a popup over the dimmed screen, as the other screens do. */
    private void showPop(PopupWindow pop, int gravity) {
        // lp is the activity window's own attributes. Setting alpha to 0.5 dims the whole screen,
        // and the dismiss listener sets it back to 1.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Focusable lets the popup take touches and key presses, such as input in the comment
        // popup.
        pop.setFocusable(true);
        pop.showAtLocation(llMain, gravity, 0, 0);
        // update() applies the focusable change to the popup that is already showing.
        pop.update();
    }

    private void initView() {
        llMain = findViewById(R.id.ll_main);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        llBoard = findViewById(R.id.ll_board);
        ivPic = findViewById(R.id.iv_pic);
        tvBoard = findViewById(R.id.tv_board);
        tvWorkTitle = findViewById(R.id.tv_work_title);
        tvClick = findViewById(R.id.tv_click);
        tvShare = findViewById(R.id.tv_share);
        tvPoll = findViewById(R.id.tv_poll);
        webview = findViewById(R.id.webview);
        recyclerView = findViewById(R.id.recyclerView);
        tvComment = findViewById(R.id.tv_comment);
        tvShareBtn = findViewById(R.id.tv_share_btn);
        tvReward = findViewById(R.id.tv_reward);
        tvVote = findViewById(R.id.tv_vote);
        tvCollect = findViewById(R.id.tv_collect);
        tvJoin = findViewById(R.id.tv_join);
    }

    public void showDialog() {
        if (sweetAlertDialog == null) {
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText("加载中...");
            sweetAlertDialog.setCancelable(false);
        }
        sweetAlertDialog.show();
    }

    public void dismissDialog() {
        // Calling this when no dialog exists or none is showing does nothing.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
