// Replacement for kongzue BaseFramework's BaseActivity, written from this app's callers.
package com.kongzue.baseframework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.baseframework.interfaces.DarkNavigationBarTheme;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.NavigationBarBackgroundColor;
import com.kongzue.baseframework.util.AppManager;
import com.kongzue.baseframework.util.JumpParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the {@code @Layout} layout, then calls initViews(), initDatas(parameter) and setEvents().
 * The parameter given to jump() is handed over in memory; a screen started otherwise gets an empty one.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String EXTRA_PARAMETER = "com.kongzue.baseframework.parameter";
    private static final Map<Long, JumpParameter> PARAMETERS = new HashMap<>();
    private static long nextKey;

    protected BaseActivity me = this;
    private JumpParameter parameter;

    public abstract void initViews();

    public abstract void initDatas(JumpParameter parameter);

    public abstract void setEvents();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().pushActivity(this);
        parameter = PARAMETERS.get(getIntent().getLongExtra(EXTRA_PARAMETER, -1));
        if (parameter == null) parameter = new JumpParameter();
        applyBarAnnotations();
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout != null) setContentView(layout.value());
        initViews();
        initDatas(parameter);
        setEvents();
    }

    private void applyBarAnnotations() {
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        DarkStatusBarTheme status = getClass().getAnnotation(DarkStatusBarTheme.class);
        if (status != null && status.value() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        DarkNavigationBarTheme nav = getClass().getAnnotation(DarkNavigationBarTheme.class);
        if (nav != null && nav.value() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
        NavigationBarBackgroundColor color = getClass().getAnnotation(NavigationBarBackgroundColor.class);
        if (color != null) window.setNavigationBarColor(Color.argb(color.a(), color.r(), color.g(), color.b()));
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        if (isFinishing()) PARAMETERS.values().remove(parameter);
        super.onDestroy();
    }

    /** The parameter this screen was started with (already set during initViews). */
    public JumpParameter getParameter() {
        return parameter;
    }

    public void jump(Class<?> cls) {
        start(this, cls, null);
    }

    public void jump(Class<?> cls, JumpParameter parameter) {
        start(this, cls, parameter);
    }

    static void start(Context context, Class<?> cls, JumpParameter parameter) {
        Intent intent = new Intent(context, cls);
        if (parameter != null) {
            long key = nextKey++;
            PARAMETERS.put(key, parameter);
            intent.putExtra(EXTRA_PARAMETER, key);
        }
        context.startActivity(intent);
    }

    public boolean isNull(String s) {
        return s == null || s.isEmpty();
    }

    /** Shows or hides the soft keyboard for that field. */
    public void setIMMStatus(boolean show, EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
