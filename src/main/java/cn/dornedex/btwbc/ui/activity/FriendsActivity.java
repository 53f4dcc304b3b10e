/*
 * Shows the signed-in user's friends in a vertical list and opens a one-to-one chat when one is
 * tapped. initViews binds the views and styles the title bar. initDatas then sets up the list and
 * adapter, reads the friend accounts from the NIM SDK's friend service, and fetches their user
 * profiles. Those profiles are handed to the adapter as a JSON list, or the list is swapped for an
 * empty-state image when there are none. setEvents sends the add button to the add-friends screen.
 */
package cn.dornedex.btwbc.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.adapter.FriendsAdapter;
import cn.dornedex.btwbc.widget.MyLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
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
public class FriendsActivity extends BaseActivity {
    private ImageView ivBack;
    private RelativeLayout rlAdd;
    private ImageView ivNothing;
    private TextView ivAdd;
    private TextView tvTitle;
    private RelativeLayout rlTabber;
    private RecyclerView recyclerview;
    private FriendsAdapter adapter;
    private List<Friend>friends=new ArrayList<>();
@Override
public void initViews() {
    // Tints the status bar with the app's blue; the last argument is the overlay alpha, and 0 adds
    // no darkening over the color.
    StatusBarUtil.setColor(me,getResources().getColor(R.color.color_308bfe),0);
    initView();
    ivAdd.setText("添加");
    // Hides the title bar's back arrow, so the bar offers no way back from this screen.
    ivBack.setVisibility(View.GONE);
}
@Override
public void initDatas(JumpParameter parameter) {
    // The layout manager and adapter are set up before any data is pushed, because the adapter
    // must exist when setNewData runs below.
    initRecycleView();
    initAdapter();
    friends = NIMClient.getService(FriendService.class).getFriends();
    List<String> friendAccounts = NIMClient.getService(FriendService.class).getFriendAccounts();
    // The profiles fetched for the friend accounts, not the Friend records, are what the list
    // displays.
    List<NimUserInfo> userInfoList = NIMClient.getService(UserService.class).getUserInfoList(friendAccounts);
    // Converts the profiles through Gson so the adapter can read each entry by its serialized
    // field names as a JsonMap.
    String json = new Gson().toJson(userInfoList);
    Log.e("user", new Gson().toJson(userInfoList));
    JsonList array = new JsonList(json);
    // With no profiles, the list is hidden and the empty-state image shown; nothing later in this
    // class switches them back.
    if (array.size() > 0) {
        adapter.setNewData(array);
        adapter.notifyDataSetChanged();
    } else {
        recyclerview.setVisibility(View.GONE);
        ivNothing.setVisibility(View.VISIBLE);
    }
}
    public void initRecycleView() {
        MyLayoutManager manager = new MyLayoutManager(me,RecyclerView.VERTICAL,false);
        recyclerview.setLayoutManager(manager);
    }
    public void initAdapter() {
        adapter = new FriendsAdapter(me);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens a one-to-one session using the string stored under key "a" in the tapped
                // entry, as produced by the Gson conversion in initDatas.
                NimUIKit.startP2PSession(me, FriendsActivity.this.adapter.getData().get(position).getString("a"));
                // Both filters return false for every message, so no message is excluded from
                // forwarding or revoking; they are installed in the UI kit on each tap, after the
                // session has been started.
                MsgForwardFilter msgForwardFilter = new MsgForwardFilter() {
                    @Override
                    public boolean shouldIgnore(IMMessage iMMessage) {
                        return false;
                    }
                };
                NimUIKit.setMsgForwardFilter(msgForwardFilter);
                MsgRevokeFilter msgRevokeFilter = new MsgRevokeFilter() {
                    @Override
                    public boolean shouldIgnore(IMMessage iMMessage) {
                        return false;
                    }
                };
                NimUIKit.setMsgRevokeFilter(msgRevokeFilter);
            }

        });

        // Attaching the adapter here puts the click listener above in effect from the first
        // displayed row.
        recyclerview.setAdapter(adapter);
    }
@Override
public void setEvents() {
    rlAdd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The add button opens the add-friends screen without closing this one.
            jump(AddFriendsActivity.class);
        }
    });

}
    /**
     * Binds every view field by id; the other methods use these fields, so this must run first, as
     * initViews does.
     */
    private void initView(){
        rlTabber=findViewById(R.id.rl_tabber);
        ivBack=findViewById(R.id.iv_back);
        tvTitle=findViewById(R.id.tv_title);
        rlAdd=findViewById(R.id.rl_add);
        ivAdd=findViewById(R.id.iv_add);
        recyclerview=findViewById(R.id.recyclerview);
        ivNothing=findViewById(R.id.iv_nothing);
    }
}
