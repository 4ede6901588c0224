/*
 * Shows the user's account as two pages, wealth and deposit, in a CustomViewPager with swiping
 * turned off, so the tab bar is the only way to switch pages. onCreate must call initViewPager
 * before initTabs, because initViewPager looks up tabLayout, which initTabs then fills. Selecting
 * a tab moves the pager to the same index without animation.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.fragment.MyAccountDepositFragment;
import com.albetec.travel.fragment.MyAccountWealthFragment;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户：财富、押金
 */
public class MyAccountActivity extends BaseActivity {

    /**
     * List index equals page index and tab index: 0 wealth, 1 deposit.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private TabLayout tabLayout;

    private CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setTitleText("我的账户");
        initViewPager();
        initTabs();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (CustomViewPager) findViewById(R.id.account_viewpager);

        // The fragments load their data once they become visible to the user.
        fragments.add(new MyAccountWealthFragment());
        fragments.add(new MyAccountDepositFragment());

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the held instances; FragmentPagerAdapter asks for an item only when no
                // fragment exists yet for that position.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setScanScroll(false);//设置左右切换无效
        // With two pages, a limit of 2 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 初始化菜单
     */
    private void initTabs() {
        tabLayout.addTab(GuideHelper.createTab(tabLayout, "财富"));
        tabLayout.addTab(GuideHelper.createTab(tabLayout, "押金"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position maps straight to page position because both are added in the same
                // order.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
