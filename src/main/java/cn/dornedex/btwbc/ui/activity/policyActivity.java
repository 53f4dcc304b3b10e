/*
 * Shows the bundled policy page from the app's assets in a WebView under a title bar with a back
 * button. onCreate binds the views, clears cache and history, enables JavaScript, DOM storage and
 * database storage in a webcache folder under the cache directory, loads the asset, then installs
 * MyWebViewClient. That client hands fb-messenger and viber links to outside apps and loads every
 * other link in the same view.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.dornedex.btwbc.R;

public class policyActivity extends AppCompatActivity {
    private ImageView ivBack;//返回
    private TextView tvTitle;//标题
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private WebView tvWebview;
    private RelativeLayout rlTabber;//标题布局的父布局
    private ImageView idMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        initView();
        //WebView加载
        tvWebview.clearCache(true);
        tvWebview.clearHistory();
        tvWebview.requestFocus();
        WebSettings settings = tvWebview.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLoadsImagesAutomatically(true);// 支持自动加载图片

        settings.setDatabaseEnabled(true);//开启database storage API功能
        // One folder under the app cache directory is used for both the app cache and database
        // paths.
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache";
        //设置数据库缓存路径
        settings.setAppCachePath(cacheDirPath);
        settings.setDatabasePath(cacheDirPath);

        tvWebview.loadUrl("file:///android_asset/policy.html");//加载内部静态页面

        tvWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        tvWebview.setWebViewClient(new MyWebViewClient());

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle.setText("用户协议与隐私政策");
    }

    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more);
        tvWebview = findViewById(R.id.tv_webview);
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null url returns false so the WebView applies its default handling.
            if (url == null) return false;

            try {
                // 交给外部应用处理
                if (url.startsWith("fb-messenger://") || url.startsWith("viber://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                return false;
            }

            // 其他链接继续在WebView中加载
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

}
