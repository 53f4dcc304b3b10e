/*
 * Shows the signed-in user's friends as a vertical list and opens a one-to-one chat when a row is
 * tapped. initViews finds the views, initDatas builds the layout manager and adapter, and
 * setEvents wires the add button. onShow reloads the friend accounts from the SDK and fetches
 * their user profiles. It converts those profiles to JSON rows for the adapter and switches
 * between the list and an empty-state image.
 */
package cn.dornedex.btwbc.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.activity.AddFriendsActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.adapter.FriendsAdapter;
import cn.dornedex.btwbc.widget.MyLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseokhttp.util.JsonList;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.fragment_friends)
public class FriendSFragment extends BaseFragment<MainActivity> {


    private RecyclerView recyclerview;


    private FriendsAdapter adapter;
    /**
     * Refreshed on every onShow and written to the log there; the rows on screen come from user
     * profiles, not from this list.
     */
    private List<Friend> friends = new ArrayList<>();
    private ImageView ivNothing;
    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlAdd;
    private TextView ivAdd;

    @Override
    public void initViews() {
        // Must run first, because it fills every view field that the code below and the other
        // setup methods dereference.
        initView();
        ivAdd.setText("添加");
        ivBack.setVisibility(View.GONE);

    }

    @Override
    public void initDatas() {
        // The layout manager is set before the adapter is built; onShow later calls the adapter,
        // so it needs this to have run first.
        initRecycleView();
        initAdapter();
    }

    public void initRecycleView() {
        RecyclerView.LayoutManager mLayoutManager = new MyLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(mLayoutManager);
    }


    public void initAdapter() {
        // Adapter rows are the JsonMap entries built in onShow from user profiles, so a click
        // reads its value by key instead of from a Friend object.
        adapter = new FriendsAdapter(me);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the chat for the value under key "a" of the tapped row. The two filters
                // set next return false for every message, so no message is excluded from
                // forwarding or revoking.
                NimUIKit.startP2PSession(me, FriendSFragment.this.adapter.getData().get(position).getString("a"));
                NimUIKit.setMsgForwardFilter(new MsgForwardFilter() {
                    @Override
                    public boolean shouldIgnore(IMMessage message) {
                        return false;
                    }
                });
                NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {
                    @Override
                    public boolean shouldIgnore(IMMessage message) {
                        return false;
                    }
                });

            }
        });
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void setEvents() {
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(AddFriendsActivity.class);
            }
        });
    }

    @Override
    public void onShow(boolean isFirstShow) {
        friends = NIMClient.getService(FriendService.class).getFriends();//获取好友列表。
        Log.e("friends", new Gson().toJson(friends));
        List<String> accounts = NIMClient.getService(FriendService.class).getFriendAccounts();
        // Profiles are looked up for the same accounts. Serializing them with Gson and parsing the
        // result as a JsonList turns each NimUserInfo into a key/value row the adapter can read.
        List<NimUserInfo> users = NIMClient.getService(UserService.class).getUserInfoList(accounts);
        String jsonString = new Gson().toJson(users);
        JsonList userList = new JsonList(jsonString);
        // Example: with no friends, the account list and the JsonList are both empty, so the list
        // is hidden and the empty image is shown. The adapter keeps its previous rows because only
        // visibility changes.
        if (userList.size() > 0) {
            recyclerview.setVisibility(View.VISIBLE);
            ivNothing.setVisibility(View.GONE);
            adapter.setNewData(userList);
            adapter.notifyDataSetChanged();
        } else {
            recyclerview.setVisibility(View.GONE);
            ivNothing.setVisibility(View.VISIBLE);
        }

        super.onShow(isFirstShow);
    }

    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        recyclerview = findViewById(R.id.recyclerview);
        ivNothing = findViewById(R.id.iv_nothing);
    }
}
