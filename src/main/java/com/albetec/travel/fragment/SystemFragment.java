/*
 * Hosts a four-tab pager whose views are wired only when the fragment first becomes visible.
 * onCreateView inflates and keeps rootView. bindViews then runs either at once, if the page is
 * visible, or later from setUserVisibleHint, and pendingInit makes it run only once per created
 * view. bindViews fills pages and sets a FragmentPagerAdapter over them, then setupTabs adds one
 * custom tab per title. Tab i selects page i, so the titles and pages must stay in the same order
 * and count.
 */
package com.albetec.travel.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class SystemFragment extends Fragment {
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Child pages in tab order; the adapter reads from this list, so it must be filled before the
     * adapter is set.
     */
    private List<Fragment> pages= new ArrayList<>();

    private View rootView;
    /**
     * Stops setUserVisibleHint, which may arrive before the view exists, from binding a null
     * rootView, and prevents a second bind.
     */
    private boolean pendingInit=false;
    public SystemFragment() {
        // Required empty public constructor
    }

    public static SystemFragment newInstance() {
        SystemFragment fragment = new SystemFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_system, container, false);
        pendingInit=true;
        if(this.getUserVisibleHint()){
            bindViews(rootView);
            pendingInit=false;
        }
        return rootView;
    }

    private void setupTabs(){
        List<String> titleList=getTabTitles();
        /*绑定自定义导航*/
        for(int i=0;i<titleList.size();i++){
            TabLayout.Tab tabOne = tabLayout.newTab();
            View view=LayoutInflater.from(getContext()).inflate(R.layout.item_tab_bottom_zonghe, null);
            TextView textView=(TextView)view.findViewById(R.id.tab_tv);
            textView.setText(titleList.get(i));
            tabOne.setCustomView(view);
            tabLayout.addTab(tabOne);
        }

        tabLayout.setVisibility(View.VISIBLE);
        // Only tab selection drives the pager, with no scroll animation; nothing here moves the
        // tabs when the pager's page changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(),false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private List<String> getTabTitles(){
        List<String> titleList=new ArrayList<>();
        titleList.add("精彩");
        titleList.add("城市");
        titleList.add("景区");
        titleList.add("排行");
        return titleList;
    }

    private void bindViews(View rootView) {
        viewPager=(CustomViewPager)rootView.findViewById(R.id.viewpager);
        tabLayout= (TabLayout) rootView.findViewById(R.id.tabLayout);
        addPages();
        // Uses the child fragment manager because the pages are nested inside this fragment.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()){
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setScanScroll(false);
        // With four pages, a limit of 4 keeps every page alive once it is created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0,false);
        setupTabs();
    }

    private void addPages() {
        /*绑定引用*/
        pages.clear();
        pages.add(AllWonderfulFragment.newInstance());
        pages.add(BaseListFragment.newInstance(63));
        pages.add(AllScenicFragment.newInstance());
        pages.add(BaseListFragment.newInstance(57));
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(pendingInit && isVisibleToUser){
            bindViews(rootView);
            pendingInit=false;
        }
    }
}
