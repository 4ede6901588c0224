/*
 * Shows downloads on two pages, in progress and finished, in a non-swipeable pager driven by the
 * tab bar. A title-bar button toggles an edit mode that only the finished page uses. editMode
 * mirrors the label shown on that button and the state pushed to downloadedFragment; setEditMode
 * changes all three together and ignores calls that would not change anything. Choosing the first
 * tab hides the button and leaves edit mode.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.fragment.DownloadFragment;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.CustomViewPager;

/**
 * 我的下载：下载中、已下载
 */
public class MyDownloadActivity extends BaseActivity implements View.OnClickListener {

    private DownloadFragment downloadingFragment;

    private DownloadFragment downloadedFragment;

    private TabLayout tabLayout;

    private CustomViewPager viewPager;

    /**
     * Starts false, matching the "编辑" label set in onCreate.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        setTitleText("我的下载");
        setRightText("编辑");
        rightText.setOnClickListener(this);
        initViewPager();
        initTabs();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (CustomViewPager) findViewById(R.id.account_viewpager);

        // Page type 14 lists the downloads in progress, 15 the finished ones.
        downloadingFragment = DownloadFragment.newInstance(14);
        downloadedFragment = DownloadFragment.newInstance(15);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the in-progress list and 1 the finished one, in the same order
                // that initTabs adds the tabs.
                return position == 0 ? downloadingFragment : downloadedFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setScanScroll(false);//设置左右切换无效
        // Keeps both pages alive, so the finished list keeps its edit state while the other tab is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 初始化菜单
     */
    private void initTabs() {
        tabLayout.addTab(GuideHelper.createTab(tabLayout, "下载中"));
        tabLayout.addTab(GuideHelper.createTab(tabLayout, "已下载"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
                // Only the finished list can be edited; leaving it ends the edit mode.
                if (tab.getPosition() == 1) {
                    setRightTextVisibility(View.VISIBLE);
                } else {
                    setRightTextVisibility(View.GONE);
                    setEditMode(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setEditMode(boolean isEdit) {
        // Skips repeat calls, for example choosing the first tab while not editing, so the label
        // and fragment are not reset needlessly.
        if (editMode == isEdit) {
            return;
        }
        editMode = isEdit;
        setRightText(isEdit ? "完成" : "编辑");
        downloadedFragment.setEditMode(isEdit);
    }

    @Override
    public void onClick(View v) {
        try {
            // rightText is the only view given this listener, in onCreate.
            if (v.getId() == rightText.getId()) {
                setEditMode(!editMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
