/*
 * Loads the page named by the "M_WEB_URL" extra into a WebView and uses the "M_TITLE" extra as the
 * title. The view stays hidden until a page finishes, and a loading dialog covers each page load.
 * JavaScript, DOM storage, geolocation and app cache are enabled, and the cache mode depends on
 * network availability. Pages that ask for location get an allow/deny dialog whose answer is
 * passed back to the WebView.
 */
package com.albetec.travel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.view.LoadingDialog;

/**
 * 使用webView加载h5的activity
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        onLoadEnd();
    }

    protected void onLoadEnd() {
        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("M_TITLE"));
        url = intent.getStringExtra("M_WEB_URL");
        webView = (WebView) findViewById(R.id.web_view);
        // Stays hidden until onPageFinished makes it visible.
        webView.setVisibility(View.GONE);

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(false);// 不显示滚动条
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAppCacheEnabled(true); // 开启缓存
        // 判断网络是否连接
        if (CommonUtils.isNetworkAvailable(this)) {
            // Online, the normal HTTP cache rules apply. Offline, cached copies are served even
            // when stale, and the network is used only when there is no cached copy.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 渲染优先级
        webView.getSettings().setSupportMultipleWindows(false); // 新窗口链接在当前页打开
        // 默认允许本地数据库使用
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Shown on each page start and dismissed in onPageFinished.
                LoadingDialog.showLoading(context, "正在加载...");

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Makes the view visible when a page finishes and dismisses the loading dialog.
                webView.setVisibility(View.VISIBLE);
                LoadingDialog.dismissLoading(context);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Returns the default result, so the WebView loads links itself rather than
                // handing them to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // 定位回调，由用户确认是否允许
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        // setMediaPlaybackRequiresUserGesture exists from API 17. With false, page media can start
        // without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy releases the WebView.
        webView.removeAllViews();
        webView.destroy();
    }
}
