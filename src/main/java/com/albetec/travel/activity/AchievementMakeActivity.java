/*
 * Hosts a two-page list screen for the user's own guide packages and free attractions. Each page
 * is a BaseListFragment created with request id 17 (packages) or 18 (attractions). The activity
 * answers every provider callback by switching on that same id, choosing the URL, row layout, data
 * class and layout manager. Swiping between pages is disabled, so the two custom tabs are the only
 * way to change page. onLoadEnd must run before initTabs, because initTabs uses the tab layout and
 * view pager that onLoadEnd looks up.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.LayoutProvider;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.model.MyGuidPackageResponse;
import com.albetec.travel.model.MyselfAttractionExtend;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 制作成就
 */
public class AchievementMakeActivity extends BaseActivity implements
        FragmentAdapterListener,
        EmptyViewListener,
        LayoutProvider,
        RequestProvider {

    /**
     * Index 0 holds the request-17 page and index 1 the request-18 page, matching the tab
     * positions 0 and 1 added in initTabs.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private NormalAdapter adapter;

    private TabLayout tabLayout;

    private CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_make);
        setTitleText("制作成就");
        // Must come first: it assigns tabLayout and viewPager, which initTabs dereferences.
        onLoadEnd();
        initTabs();
    }

    /**
     * Only id 17 gets the package endpoint; any other id, including 18, falls to the attractions
     * endpoint.
     */
    @Override
    public String getUrl(int requestId) {
        if (requestId == 17) {//导游包
            return "api/GuidePackage/getMyGuidPackage";
        } else {//景点
            return "api/MyselfAttraction/getMySelfAttractions";
        }
    }

    /**
     * Both lists post an empty body, so the server is given no filter or paging values here.
     */
    @Override
    public String getPostParams(int requestId) {
        return "";
    }

    @Override
    public String getRequestMethod(int requestId) {
        return "post";
    }

    /**
     * A fresh adapter is built per page, with the package row layout for 17 and the attraction row
     * layout for every other id.
     */
    @Override
    public BaseQuickAdapter createAdapter(int requestId) {
        if (requestId == 17) {//导游包
            this.adapter = new NormalAdapter(this, requestId, R.layout.item_achievement_package);
        } else {//景点
            this.adapter = new NormalAdapter(this, requestId, R.layout.item_achievement_view_point);
        }
        return this.adapter;
    }

    /**
     * Pairs with getUrl: 17 maps to MyGuidPackageResponse, and any other id to
     * MyselfAttractionExtend.
     */
    @Override
    public Class getDataClass(int requestId) {
        if (requestId == 17) {//导游包
            return MyGuidPackageResponse.class;
        } else {//景点
            return MyselfAttractionExtend.class;
        }
    }

    /**
     * Paging is off for both ids, so each list shows only what a single request returns.
     */
    @Override
    public boolean isLoadMoreEnabled(int requestId) {
        return false;
    }

    /**
     * 初始化ViewPager
     */
    private void onLoadEnd() {
        this.tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        this.viewPager = (CustomViewPager) this.findViewById(R.id.account_viewpager);

        // The ids given here are the ones every provider method later receives and switches on.
        this.fragments.add(BaseListFragment.newInstance(17));
        this.fragments.add(BaseListFragment.newInstance(18));

        // getItem hands back the pre-built instances rather than creating new ones, so each page
        // always shows the same fragment object.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        this.viewPager.setAdapter(adapter);
        // With swiping off, tab selection is the only way to move between the two pages.
        this.viewPager.setScanScroll(false);//设置左右切换无效
        // A limit of 4 exceeds the two pages, so both fragments stay alive and neither is torn
        // down when the user switches tabs.
        this.viewPager.setOffscreenPageLimit(4);//设置预加载的界面数量
        // Starts on the package page without an animation.
        this.viewPager.setCurrentItem(0, false);
    }

    /**
     * 初始化菜单
     */
    private void initTabs() {
        // Sizes the bottom indicator bar in each tab from the dp_80 width and dp_4 height
        // dimension resources.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.dp_80),
                (int) this.getResources().getDimension(R.dimen.dp_4));
        TabLayout.Tab allTab = tabLayout.newTab();
        View allView = LayoutInflater.from(context).inflate(R.layout.item_tab_bottom, null);
        TextView allText = (TextView) allView.findViewById(R.id.tab_tv);
        allView.findViewById(R.id.v_bottom).setLayoutParams(params);
        allText.setText(" 导游包 ");
        allTab.setCustomView(allView);

        TabLayout.Tab proTab = tabLayout.newTab();
        View proView = LayoutInflater.from(context).inflate(R.layout.item_tab_bottom, null);
        TextView proText = (TextView) proView.findViewById(R.id.tab_tv);
        proView.findViewById(R.id.v_bottom).setLayoutParams(params);
        proText.setText("自由景点");
        proTab.setCustomView(proView);

        // The order of adding sets tab positions 0 and 1, which onTabSelected uses directly as
        // pager indices.
        tabLayout.addTab(allTab);
        tabLayout.addTab(proTab);
        // The first tab is selected before the listener is attached, so no page change fires here;
        // the pager is already on page 0.
        allTab.select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the page index; for example, the second tab
                // (position 1) shows the request-18 attraction page.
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

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * 列表-条目点击
     *
     * @param adapter
     * @param view
     * @param position
     * @param requestId
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int requestId) {
    }

    /**
     * 列表-条目-子条目点击
     *
     * @param adapter
     * @param view
     * @param position
     * @param requestId
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int requestId) {
        //导游包
        if (requestId == 17) {
            // Only package rows open a detail screen. A failed cast or null item is caught and
            // logged, and nothing opens.
            try {
                MyGuidPackageResponse info = (MyGuidPackageResponse) adapter.getItem(position);

                //跳转至 导游包详情页面
                Intent intent = new Intent(this.context, TravelPackageDetailsActivity.class);
                // The detail screen receives the package id under the "M_ID" extra.
                intent.putExtra("M_ID", info.getPackageId());
                this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getEmptyView(int requestId) {
        // Both pages use the same empty-state view.
        return FormatUtils.createEmptyView(this);
    }

    @Override
    public void onDataLoaded(View emptyView, int requestId) {
        super.onDataLoaded(emptyView, requestId);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(int requestId) {
        // Only the attraction page (18) lays out in a two-column grid; the package page gets null.
        if (requestId == 18) {
            return new GridLayoutManager(this, 2);
        } else {
            return null;
        }
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration(int requestId) {
        // Neither page adds an item decoration.
        return null;
    }
}
