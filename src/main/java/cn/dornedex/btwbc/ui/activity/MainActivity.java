package cn.dornedex.btwbc.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
 * hidden, so each fragment's onShow runs whenever it becomes visible. Activity results reach the
 * fragments through FragmentActivity (onActivityResult is not overridden here).
 */
@Layout(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private TextView[] tabs;

    @Override
    public void initViews() {
        // Array order is the tab index: 0 headline, 1 find, 2 chat, 3 friends, 4 mine. newFragment
        // and the "tab" plus index tags rely on it.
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
            // The loop index is copied so each listener keeps its own tab.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
    }

    /** Shows tab index and hides the others (also those the system restored). */
    public void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // Lookup is by tag, so fragments the system restored are found too and are not added
            // twice.
            Fragment fragment = manager.findFragmentByTag("tab" + i);
            if (i != index) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment == null) {
                transaction.add(R.id.fl_content, newFragment(i), "tab" + i);
            } else {
                transaction.show(fragment);
            }
            tabs[i].setSelected(i == index);
        }
        // The commit runs at once, so a tag lookup right after sees the change; allowing state
        // loss keeps a late tap from throwing.
        transaction.commitNowAllowingStateLoss();
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 1:
                return new FindFragment();
            case 2:
                return new ChatFragment();
            case 3:
                return new FriendSFragment();
            case 4:
                return new MineFragment();
            // Index 0 and any index out of range both open the headline tab.
            default:
                return new HeadLineFragment();
        }
    }

    /**
     * Called by FindCommentPopuwindows after a moment comment: reloads the page holding that moment.
     */
    public void onRefresh(String sn) {
        // "tab1" is the Find tab only while the order in tabs stays as it is.
        FindFragment findFragment = (FindFragment) getSupportFragmentManager().findFragmentByTag("tab1");
        // If the Find tab was never opened, there is nothing to refresh.
        if (findFragment != null) {
            findFragment.fresh(sn);
        }
    }
}
