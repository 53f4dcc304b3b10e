package cn.dornedex.btwbc.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.fragment.ChatFragment;
import cn.dornedex.btwbc.ui.fragment.FindFragment;
import cn.dornedex.btwbc.ui.fragment.FriendSFragment;
import cn.dornedex.btwbc.ui.fragment.HeadLineFragment;
import cn.dornedex.btwbc.ui.fragment.MineFragment;

import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;

/**
 * Hosts the five tabs. A tab's fragment is added on its first selection and then only shown or
 * hidden, so each fragment's onShow runs whenever it becomes visible.
 */
@Layout(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private TextView[] tabs;
    private Fragment[] fragments = new Fragment[5];
    private FindFragment findFragment;
    private int current = -1;

    @Override
    public void initViews() {
        tabs = new TextView[]{findViewById(R.id.tv_headline), findViewById(R.id.tv_find),
                findViewById(R.id.tv_chat), findViewById(R.id.tv_friends), findViewById(R.id.tv_mine)};
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // Both a plain start (WelcomeActivity) and jump = "home" (IntegralActivity) open the headline tab.
        showTab(0);
    }

    @Override
    public void setEvents() {
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
    }

    public void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitAllowingStateLoss();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 1:
                findFragment = new FindFragment();
                return findFragment;
            case 2:
                return new ChatFragment();
            case 3:
                return new FriendSFragment();
            case 4:
                return new MineFragment();
            default:
                return new HeadLineFragment();
        }
    }

    /**
     * Called by FindCommentPopuwindows after a moment comment: reloads the page holding that moment.
     */
    public void onRefresh(String sn) {
        if (findFragment != null) {
            findFragment.fresh(sn);
        }
    }
}
