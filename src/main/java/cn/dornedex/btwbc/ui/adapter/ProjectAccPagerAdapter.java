/*
 * Serves a fixed set of fragments and tab titles to a ViewPager from two parallel lists, where
 * index i of each list describes page i.
 */
package cn.dornedex.btwbc.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ProjectAccPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both lists are stored as passed in; the page count comes from fragmentList alone.
     */
    private List<Fragment> fragmentList;
    private List<String> tabNameList;

    public ProjectAccPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> tabNameList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.tabNameList = tabNameList;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list gives no fragment, and getCount then returns 0.
        return fragmentList != null ? fragmentList.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tabNameList needs at least as many entries as fragmentList, or get throws
        // IndexOutOfBoundsException. A null list gives an empty title.
        return tabNameList != null ? tabNameList.get(position) : "";
    }
}
