/*
 * Builds a share link from the intent's share type and id, previews it in a WebView and sends it
 * through a share helper either to a single friend or to the moments feed. onCreate checks the
 * extras, builds the URL and title, then configures and loads the WebView. It also creates the
 * helper and listens for the "WX_SHARE_SUCCESS" broadcast, which closes the screen. onStart
 * registers the helper, and onDestroy releases the WebView, the helper and the broadcast receiver.
 */
package com.albetec.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.WxShareHelper;
import com.albetec.travel.view.LoadingDialog;

/**
 * 分享页
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private int shareType;//1=分享APP  2=分享导游包 ，3=分享游记, 4=分享旅游成就， 5=分享制作成就
    /**
     * Read with getLongExtra and a default of 0, so a missing M_ID shows up as 0 and makes
     * onCreate close the screen.
     */
    private Long shareId;
    private String shareUrl = "";
    private WebView webView;
    private String shareHint = "";
    private String shareTitle = "";
    private WxShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        shareType = getIntent().getIntExtra("M_TYPE", 0);
        shareTitle = getIntent().getStringExtra("M_SHARE_TITLE");
        shareId = getIntent().getLongExtra("M_ID", 0L);
        // A missing M_TYPE or M_ID (both default to 0) closes the screen before the URL, the
        // WebView or the helper is set up.
        if (shareType == 0 || shareId == null || shareId == 0) {
            finish();
            return;
        }
        setupShareUrl();
        onLoadEnd();
        shareHelper = new WxShareHelper(this);
        // The share flow reports completion with this broadcast; the isFinishing check keeps
        // finish from being called on a screen that is already closing.
        BroadcastManager.getInstance(context).register("WX_SHARE_SUCCESS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(!isFinishing()){
                    finish();
                }
            }
        });
    }

    /**
     * Each path ends in a query parameter that is waiting for an id, so setupShareUrl appends
     * shareId directly after it.
     */
    private static String appSharePath = "api/Share/shareApp?userId=";
    private static String guidePackagePath = "api/Share/shareGuidePackage?guidePackageId=";
    private static String travelNotesPath = "api/Share/shareTravelNotes?userTravelId=";
    private static String achievementTravelPath = "api/Share/shareAchievementTravel?userId=";
    private static String achievementBuildPath = "api/Share/shareAchievementBuild?userId=";

    private void setupShareUrl(){
        // The base address comes from the travel.server system property, with a built-in fallback.
        // It must end in a slash, because the paths are appended without one.
        shareUrl = System.getProperty("travel.server", "http://guide-server.example:80/");
        shareHint = "成功邀请朋友注册下载APP，可获得零钱奖励";
        if (shareType == 1) {
            setTitleText("分享APP");
            shareUrl = shareUrl + appSharePath + shareId;
        }else if(shareType == 2){
            setTitleText("分享导游包");
            // Types 2 and 3 also append the current user's id, so they need a logged-in user;
            // getCurrentUser is called here without a null check.
            shareUrl =  shareUrl + guidePackagePath + shareId + "&userId=" + ZHYApplication.getCurrentUser().getUserId();
        }else if(shareType == 3){
            setTitleText("分享游记");
            shareUrl =  shareUrl + travelNotesPath + shareId + "&userId=" + ZHYApplication.getCurrentUser().getUserId();
        }else if(shareType == 4){
            setTitleText("分享旅游成就");
            shareUrl =  shareUrl + achievementTravelPath + shareId ;
        }else if(shareType == 5){
            setTitleText("分享制作成就");
            shareUrl =  shareUrl + achievementBuildPath + shareId ;
        }else{
            // An unknown type keeps the bare base address, and onLoadEnd still loads it with the
            // ownApp parameter appended.
            setTitleText("分享");
        }
    }

    protected void onLoadEnd() {
        webView = (WebView) findViewById(R.id.web_view);
        TextView hint = (TextView) findViewById(R.id.share_hint);
        LinearLayout shareWx = (LinearLayout) findViewById(R.id.ll_share_wechat);
        LinearLayout shareGf = (LinearLayout) findViewById(R.id.ll_we_chat_moments);
        shareWx.setOnClickListener(this);
        shareGf.setOnClickListener(this);
        hint.setText(shareHint);
        // The WebView stays hidden until onPageFinished so that a half-loaded page is not shown;
        // the loading dialog covers the gap.
        webView.setVisibility(View.GONE);

        /** 启用访问地理位置 */
        WebSettings webSetting = webView.getSettings();
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptEnabled(true); // 启动JavaScript
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 设置WebView的滚动条显示在边框
        webView.getSettings().setAppCacheEnabled(true); //启用缓存功能
        // When offline, pages come from the cache if one exists; when online, the normal cache
        // rules apply.
        if(CommonUtils.isNetworkAvailable(this)){
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认缓存机制
        }else{
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//如果有缓存,则使用,如果没有缓存,则请求网络
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //优先渲染
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setDomStorageEnabled(true); //支持H5的DOM storage API
        webView.getSettings().setAppCacheEnabled(true); //可以使用H5 Application Cache API
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingDialog.showLoading(context, "正在加载...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                LoadingDialog.dismissLoading(context);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every origin without prompting the user; the false argument
                // means the grant is not remembered.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        // setMediaPlaybackRequiresUserGesture is available only from API level 17.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // For example, type 4 with id 7 loads the base address plus
        // "api/Share/shareAchievementTravel?userId=7&ownApp=true". The & works because each path
        // constant already opens the query with ?.
        webView.loadUrl(shareUrl + "&ownApp=true");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 参数无效时 onCreate 直接 finish，视图与分享助手均未初始化
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (shareHelper != null) {
            shareHelper.unregister();
        }
        BroadcastManager.getInstance(context).unregister("WX_SHARE_SUCCESS");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // There is no null check here: when onCreate finishes early, Android skips onStart and
        // goes straight to onDestroy, so the helper exists by the time this runs.
        shareHelper.register();
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.ll_share_wechat) { // 通过微信分享
                // true shares to a single friend and false to the moments feed; any exception the
                // helper throws is only printed.
                shareTo(true);
            } else if (v.getId() == R.id.ll_we_chat_moments) { // 通过微信朋友圈分享
                shareTo(false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void shareTo(boolean toFriend) {
        // Shares the page URL without the ownApp parameter and with a fixed description;
        // shareTitle is null if the intent carried no M_SHARE_TITLE.
        shareHelper.shareWebpage(this, shareUrl, shareTitle, "自会导游APP是一个集导游和社区于一体的APP，快下载体验吧!", toFriend);
    }

}
