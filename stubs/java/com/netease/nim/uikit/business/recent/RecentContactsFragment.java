// Stand-in for NetEase UIKit's RecentContactsFragment: not rebuilt; recent contacts come from messages,
// and no messages pass through the stand-in, so it shows the empty list's label.
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class RecentContactsFragment extends Fragment {

    public static RecentContactsFragment newInstance(String type) {
        return new RecentContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText("暂无最近联系人");
        return empty;
    }
}
