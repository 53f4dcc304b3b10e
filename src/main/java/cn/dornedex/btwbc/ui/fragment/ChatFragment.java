/*
 * Builds the chat tab. It finds the views, then hosts a single recent-contacts fragment from the
 * NetEase NIM UI kit in a ViewPager. It sets the title bar text and logs the current friend
 * accounts as JSON. A row in the layout opens the friends screen. getChat separately starts a
 * one-to-one NIM session and installs message filters.
 */
package cn.dornedex.btwbc.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.FriendsActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.adapter.ProjectAccPagerAdapter;

import com.google.gson.Gson;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.interfaces.Layout;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.chat_fragment)
public class ChatFragment extends BaseFragment<MainActivity> {
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Passed to the pager adapter but never filled, so the pager gets no tab titles from here.
     */
    private List<String> tabs = new ArrayList<>();
    private ProjectAccPagerAdapter adapter;
    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private ViewPager viewpager;
    private RecyclerView recyclerview;
    @Override
    public void initViews() {
        viewpager = findViewById(R.id.viewpager);
        initView();
    }

    @Override
    public void initDatas() {
        // Clearing first keeps a repeated initDatas call from stacking a second contacts fragment
        // into the pager.
        fragments.clear();
        fragments.add(RecentContactsFragment.newInstance("1"));
        adapter = new ProjectAccPagerAdapter(getChildFragmentManager(), fragments, tabs);
        viewpager.setAdapter(adapter);
        ivBack.setVisibility(View.GONE);
        tvTitle.setText("聊天");
        // Reads the friend list cached by the NIM FriendService and only logs it; nothing here
        // displays it.
        List<String> allFriends = NIMClient.getService(FriendService.class).getFriendAccounts();
        Log.e("friends",new Gson().toJson(allFriends));
        ll_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(FriendsActivity.class);
            }
        });
    }

    @Override
    public void setEvents() {

    }

    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        recyclerview = findViewById(R.id.recyclerview);
        ll_test = findViewById(R.id.ll_test);
    }
    private LinearLayout ll_test;
    public void getChat(){
        // The peer account is the logged-in user_id from the "login" settings, prefixed with
        // "tpxt_".
        NimUIKit.startP2PSession(me, "tpxt_"+ HeadlinesApp.Settings("login").getString("user_id"));

        // Both filters return false for every message, so no message is excluded from forwarding
        // or revoking.
        NimUIKit.setMsgForwardFilter(new MsgForwardFilter(){
            @Override
            public boolean shouldIgnore(IMMessage imMessage) {
                return  false;
            }
        });

        NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {
            @Override
            public boolean shouldIgnore(IMMessage imMessage) {
                return  false;
            }
        });
    }
}
