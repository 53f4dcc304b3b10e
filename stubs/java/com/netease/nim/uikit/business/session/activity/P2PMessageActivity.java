// Stand-in for NetEase UIKit's P2PMessageActivity: not rebuilt; a plain screen naming the account the
// session is with (the chat service itself cannot run here).
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class P2PMessageActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        setTitle(account);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(account);
        setContentView(tv);
    }
}
