/*
 * Shows a full-screen pager of image addresses passed in the launching intent, starting at a
 * chosen position. Each address gets its own zoomable view whose image loads asynchronously, and a
 * loading dialog is shown while a load runs; tapping any image closes the screen. onCreate must
 * run onLoadEnd before setupPictures, because setupPictures needs the views and list that
 * onLoadEnd creates. The page listener keeps the index field and the "current/total" counter in
 * step with swiping.
 */
package com.albetec.travel.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.ViewPagerAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.view.CustomViewPager;
import com.albetec.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class PictureViewSeeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private CustomViewPager viewPager;
    private List<View> listViews;
    /**
     * Empty until onCreate replaces it with the "PICTURES" extra; its length is the total shown in
     * the counter.
     */
    private String[] pictures = new String[]{};
    private TextView pic;
    /**
     * Zero-based page currently shown; it starts from the "INDEX" extra and then follows page
     * selections.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view_see);
        setTitleText("图片查看");
        pictures = (String[]) getIntent().getExtras().getSerializable("PICTURES");
        index = getIntent().getIntExtra("INDEX", 0);//默认位置——0
        onLoadEnd();
        setupPictures();
    }

    @Override
    protected boolean isToolbarVisible() {
        // Hides the toolbar so the pager fills the screen.
        return false;
    }

    private void onLoadEnd() {
        ((LinearLayout) findViewById(R.id.ll_picture_bottom)).setAlpha(0.5f);
        pic = (TextView) findViewById(R.id.text_pic);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        listViews = new ArrayList<>();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        // The counter is one-based: selecting position 2 of five pictures shows 3/5.
        pic.setText((position + 1) + "/" + pictures.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }

    private void setupPictures() {
        // Screen width in pixels; each page is exactly this wide, and its height is capped at five
        // times this value.
        int width = ViewUtils.getScreenSize(this).x;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int size = pictures.length;
        if (size > 0) {
            // Sets the initial counter from the intent index before any page event, e.g. INDEX 0
            // with four pictures shows 1/4.
            pic.setText((index + 1) + "/" + size);
        } else {
            pic.setText((index + 1) + "/" + size);
        }
        for (int position = 0; position < size; position++) {
            final PhotoView imageView = new PhotoView(this);
            // Turns on PhotoView's zoom gestures for this page.
            imageView.enable();
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth(width);
            imageView.setMaxHeight(width * 5);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A single tap on the picture closes the viewer.
                    finish();
                }
            });
            // Each load shows the loading dialog when it starts and dismisses it on completion,
            // failure or cancellation.
            ImageLoader.getInstance().displayImage(pictures[position], imageView, new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LoadingDialog.dismissLoading(context);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    LoadingDialog.showLoading(context);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    //加载失败事件
                    LoadingDialog.dismissLoading(context);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    //加载完成事件
                    LoadingDialog.dismissLoading(context);
                }
            });

            listViews.add(imageView);
        }
        // The listener is attached before the adapter is set and before the jump to index, so a
        // page change caused by setCurrentItem also goes through onPageSelected.
        viewPager.addOnPageChangeListener(this);
        // All pages are created up front and handed to the adapter in address order, so each page
        // position equals its array index.
        viewPager.setAdapter(new ViewPagerAdapter(listViews, this));
        viewPager.setCurrentItem(index);
    }



}
