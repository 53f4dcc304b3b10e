/*
 * Declares a screen bound to the like-list layout whose three lifecycle hooks are all empty, so it
 * shows only what that layout defines.
 */
package cn.dornedex.btwbc.ui.activity;

import cn.dornedex.btwbc.R;

import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;

@Layout(R.layout.activity_like_list)
public class LikeListActivity extends BaseActivity {

@Override
public void initViews() {
}

@Override
public void initDatas(JumpParameter parameter) {
}

@Override
public void setEvents() {
}
}
