// Replacement for kongzue BaseFramework's BaseFragment, written from this app's callers.
package com.kongzue.baseframework;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;

/**
 * Inflates the {@code @Layout} layout, then calls initViews(), initDatas() and setEvents();
 * onShow(isFirstShow) follows every time the fragment becomes visible (resumed while not hidden,
 * or shown again while resumed).
 */
public abstract class BaseFragment<ME extends BaseActivity> extends Fragment {
    protected ME me;
    private View rootView;
    private boolean shown;

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setEvents();

    /** Called each time the fragment becomes visible; isFirstShow is true the first time. */
    public void onShow(boolean isFirstShow) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        me = (ME) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Layout layout = getClass().getAnnotation(Layout.class);
        rootView = layout == null ? null : inflater.inflate(layout.value(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initDatas();
        setEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) dispatchShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) dispatchShow();
    }

    private void dispatchShow() {
        boolean first = !shown;
        shown = true;
        onShow(first);
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void jump(Class<?> cls) {
        BaseActivity.start(me, cls, null);
    }

    public void jump(Class<?> cls, JumpParameter parameter) {
        BaseActivity.start(me, cls, parameter);
    }

    public boolean isNull(String s) {
        return s == null || s.isEmpty();
    }

    public void setIMMStatus(boolean show, EditText editText) {
        me.setIMMStatus(show, editText);
    }
}
