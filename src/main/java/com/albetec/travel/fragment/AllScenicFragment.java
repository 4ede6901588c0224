/*
 * Shows seven region tabs above a pager of seven list pages and switches page when a tab is
 * tapped. The layout is inflated in onCreateView. Wiring the views, creating the pages and setting
 * the adapter wait until the fragment is visible, either at once or later from setUserVisibleHint;
 * isInflated marks that this setup is still pending. Tab index i matches page i throughout.
 */
package com.albetec.travel.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class AllScenicFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled by initViews. Index i is the tab for page i, so the size 7 must match the id arrays
     * and the fragment count.
     */
    private LinearLayout[] layoutTabs = new LinearLayout[7];

    private TextView[] textTabs = new TextView[7];

    private ImageView[] imageTabs = new ImageView[7];

    private CustomViewPager viewPager;

    /**
     * The three id arrays are read in parallel by index, so they must keep the same order and
     * length.
     */
    private int[] layoutIds = {
            R.id.ll_domestic, R.id.ll_asia, R.id.ll_europe,
            R.id.ll_north_america, R.id.ll_south_america,
            R.id.ll_oceania, R.id.ll_africa};

    private int[] textIds = {
            R.id.tv_domestic, R.id.tv_asia, R.id.tv_europe,
            R.id.tv_north_america, R.id.tv_south_america,
            R.id.tv_oceania, R.id.tv_africa};

    private int[] imageIds = {
            R.id.img_domestic, R.id.img_asia, R.id.img_europe,
            R.id.img_north_america, R.id.img_south_america,
            R.id.img_oceania, R.id.img_africa};

    /**
     * Created once by addFragments and kept for the fragment's life, so a recreated view reuses
     * these pages instead of adding seven more.
     */
    private List<Fragment> fragments = new ArrayList<>();


    private View rootView;

    private boolean isInflated = false;//Flag for ensuring that views have been inflated

    public AllScenicFragment() {
    }

    public static AllScenicFragment newInstance() {
        AllScenicFragment fragment = new AllScenicFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_scenic, container, false);
        isInflated = true;//Set flag in onCreateView to avoid  initializing views from 'setUserVisibleHint' before calling onCreateView
        if (getUserVisibleHint()) {
            initViews(rootView);
            // Cleared so a later setUserVisibleHint(true) does not initialize the views a second
            // time.
            isInflated = false;
        }

        return rootView;
    }

    private void initViews(View rootView) {
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        for (int i = 0; i < layoutIds.length; i++) {
            layoutTabs[i] = (LinearLayout) rootView.findViewById(layoutIds[i]);
            textTabs[i] = (TextView) rootView.findViewById(textIds[i]);
            imageTabs[i] = (ImageView) rootView.findViewById(imageIds[i]);
            layoutTabs[i].setOnClickListener(this);
        }

        if (fragments.isEmpty()) {
            addFragments();
        }


        // Uses the child fragment manager because the pages are nested in this fragment; getItem
        // and getCount read the shared fragments list.
        FragmentPagerAdapter fragmentAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setScanScroll(false);
        // A limit of 7 with seven pages keeps every page alive, so switching tabs does not rebuild
        // list pages.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setCurrentItem(0, false);
    }

    private void addFragments() {
        fragments.add(BaseListFragment.newInstance(50));
        fragments.add(BaseListFragment.newInstance(51));
        fragments.add(BaseListFragment.newInstance(52));
        fragments.add(BaseListFragment.newInstance(53));
        fragments.add(BaseListFragment.newInstance(54));
        fragments.add(BaseListFragment.newInstance(55));
        fragments.add(BaseListFragment.newInstance(56));
    }

    /**
     * Compares the clicked id with every tab. The match jumps to its page without animation, takes
     * the highlight text color and shows its indicator; every other tab gets black text and a
     * hidden indicator. Exceptions are printed and the click is dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            for (int i = 0; i < layoutTabs.length; i++) {
                if (v.getId() == layoutTabs[i].getId()) {
                    viewPager.setCurrentItem(i, false);
                    textTabs[i].setTextColor(Color.parseColor("#36D49E"));
                    imageTabs[i].setVisibility(View.VISIBLE);
                } else {
                    textTabs[i].setTextColor(Color.parseColor("#000000"));
                    imageTabs[i].setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers a view inflated while hidden, as when a pager preloads this page. The pending
     * initViews runs the first time the page becomes visible. rootView is always set while
     * isInflated is true, because the flag is raised only after inflation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isInflated && isVisibleToUser) {//Load views here
            initViews(rootView);
            isInflated = false;
        }

    }
}
