/*
 * Shows a splash image fading in for 3000 ms, and at its end decides between the guide pages and
 * the main screen. The guide appears only when the installed version name differs from the one
 * stored in the config preferences; the check also saves the new name. The guide is a pager of
 * three full-screen images with one indicator dot per page. The start button appears on the last
 * page, and it and skip both go to the main screen.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albetec.travel.R;
import com.albetec.travel.adapter.GuidePageAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 说明：启动页面
 */
public class StartUpActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index of the page whose dot is currently highlighted, so onPageSelected can reset it.
     */
    private int currentPage = 0;
    private int pageCount;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private ImageView startButton;
    private ImageView skipButton;
    private ImageView splashImage;
    private RelativeLayout guideLayout;
    private SharedPreferences prefs;
    private AlphaAnimation fadeAnimation;
    private List<View> guideViews;
    GuidePageAdapter guidePageAdapter;

    /**
     * The guide images in page order. The page count, dot count and last-page check all derive
     * from this array's length.
     */
    int[] guideImages = new int[]{
            R.mipmap.start_up_one,
            R.mipmap.start_up_two,
            R.mipmap.start_up_three
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        initViews();
        startSplashAnimation(splashImage, 3000);
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        dotsContainer = (LinearLayout) findViewById(R.id.ll_dot);
        startButton = (ImageView) findViewById(R.id.btn_start);
        skipButton = (ImageView) findViewById(R.id.img_skip);
        splashImage = (ImageView) findViewById(R.id.img_start);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);

        splashImage.setVisibility(View.VISIBLE);
        guideLayout.setVisibility(View.GONE);

        skipButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }


    /**
     * Builds one FIT_XY image view per guide image. pageCount must be set before onLoadEnd adds
     * the dots, and the dots exist before the adapter and listener are attached.
     */
    private void initGuidePages() {

        pageCount = guideImages.length;
        guideViews = new ArrayList<>();

        // init guide views
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pageCount; i++) {
            ImageView logoImage = new ImageView(this);
            logoImage.setLayoutParams(mParams);
            logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
            logoImage.setImageResource(guideImages[i]);
            guideViews.add(logoImage);
        }

        guidePageAdapter = new GuidePageAdapter(guideViews);
        onLoadEnd();
        viewPager.setAdapter(guidePageAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Adds one dot per page and highlights the first. It assumes pageCount is at least 1, since
     * child 0 must exist.
     */
    public void onLoadEnd() {
        for (int i = 0; i < pageCount; i++) {
            dotsContainer.addView(LayoutInflater.from(context).inflate(R.layout.view_dot, null));
        }
        dotsContainer.getChildAt(0).findViewById(R.id.img_dot).setBackgroundResource(R.mipmap.switch_select);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Un-highlights the previously selected dot, highlights the new one and records it. On the
        // last page, index 2 of 3, the dots hide and the start button shows instead.
        guidePageAdapter.notifyDataSetChanged();

        dotsContainer.getChildAt(currentPage).findViewById(R.id.img_dot).setBackgroundResource(R.mipmap.switch_nomal);

        dotsContainer.getChildAt(position).findViewById(R.id.img_dot).setBackgroundResource(R.mipmap.switch_select);

        currentPage = position;

        if (position == guideImages.length - 1) {
            startButton.setVisibility(View.VISIBLE);
            dotsContainer.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.GONE);
            dotsContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 开机启动屏动画
     */
    public void startSplashAnimation(final View view, final int percent) {
        if (view == null || percent < 0)
            return;
        if (fadeAnimation != null)
            fadeAnimation.cancel();
        fadeAnimation = new AlphaAnimation(0.5f, 1.0f);
        fadeAnimation.setDuration(percent);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("启动页面", "onAnimationStart-" + CommonUtils.formatDateTime(new Date()));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.e("启动页面", "onAnimationRepeat-" + CommonUtils.formatDateTime(new Date()));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("启动页面", "onAnimationEnd-" + CommonUtils.formatDateTime(new Date()));

                // Checking the version also records it, so the guide shows once per new version
                // name and later launches go straight to main.
                if (isVersionChanged()) {
                    splashImage.setVisibility(View.GONE);
                    guideLayout.setVisibility(View.VISIBLE);
                    // init guide pages
                    initGuidePages();
                } else {
                    enterMain();
                }
            }
        });
        view.startAnimation(fadeAnimation);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.img_skip || v.getId() == R.id.btn_start) {
                enterMain();
            }
        } catch (Exception e) {
        }
    }

    /**
     * With a logged-in user, startup is handed to ZHYApplication.startWithUser; without one, the
     * main screen opens directly and this screen finishes.
     */
    private void enterMain(){
        if (ZHYApplication.getCurrentUser() != null) {
            ZHYApplication.startWithUser(this, ZHYApplication.getCurrentUser(), MainActivity.class);
        } else {
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }
    }

    private boolean isVersionChanged() {
        boolean flag;
        String versionName = getVersionName();
        // The default stored value makes a first launch count as a change unless the installed
        // version name equals that default.
        String storedVersionName = prefs.getString("versionname", "0.0001");
        if (versionName.equals(storedVersionName)) {
            flag = false;
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("versionname", versionName);
            // commit writes synchronously, so the new version is saved before the guide is shown.
            editor.commit();
            flag = true;
        }
        return flag;
    }

    private String getVersionName() {
        String versionName = "";
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string if the package lookup fails, which then counts as a version
        // change unless that is what is stored.
        return versionName;
    }
}
