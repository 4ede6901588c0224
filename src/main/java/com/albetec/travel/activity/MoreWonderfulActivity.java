/*
 * Shows one of three lists, chosen by the PAGE_TYPE extra: cities, scenic areas or guide packages.
 * onCreate puts a BaseListFragment built with that type into fragment_content. Each provider
 * method branches on the same type to supply the row layout, row data class, endpoint, grid and
 * spacing. Only 64 and 65 are tested explicitly, so any other value, not just 66, takes the
 * guide-package branch everywhere. Tapping a child view of a row opens the detail screen that
 * matches the row's type.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.LayoutProvider;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.decoration.SpacesItemDecoration;
import com.albetec.travel.model.CityColligate;
import com.albetec.travel.model.GuidePackageColligate;
import com.albetec.travel.model.ScenicColligate;
import com.albetec.travel.util.FormatUtils;

/**
 * "More" lists of the wonderful page: PAGE_TYPE 64 cities, 65 scenic areas, 66 guide packages.
 */
public class MoreWonderfulActivity extends BaseActivity implements FragmentAdapterListener, LayoutProvider, RequestProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_wonderful);
        setTitleText(getIntent().getStringExtra("M_TITLE"));
        // With no PAGE_TYPE extra the city list is shown.
        int pageType = getIntent().getIntExtra("PAGE_TYPE", 64);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace keeps a single list in the container, even when a restored fragment is already
        // there after the activity is re-created.
        transaction.replace(R.id.fragment_content, BaseListFragment.newInstance(pageType));
        transaction.commit();
    }

    @Override
    public BaseQuickAdapter createAdapter(int pageType) {
        // Row layout per type: 64 city, 65 scenic; every other type gets the package row.
        int layoutId;
        if (pageType == 64) {
            layoutId = R.layout.item_all_city;
        } else if (pageType == 65) {
            layoutId = R.layout.item_all_scenic;
        } else {
            layoutId = R.layout.item_achievement_package;
        }
        return new NormalAdapter(this, pageType, layoutId);
    }

    @Override
    public Class getDataClass(int pageType) {
        if (pageType == 64) {
            return CityColligate.class;
        } else if (pageType == 65) {
            return ScenicColligate.class;
        }
        return GuidePackageColligate.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int pageType) {
        // All three lists allow loading more.
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int pageType) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int pageType) {
        // BaseListFragment reports a tap on a row here; every detail screen takes its id as M_ID.
        try {
            Intent intent;
            // A cast that does not match the row's real class, or a null item, throws here; the
            // catch below prints it and the tap simply opens nothing.
            if (pageType == 64) {
                intent = new Intent(context, CityDetailsActivity.class);
                intent.putExtra("M_ID", ((CityColligate) adapter.getItem(position)).getCityId());
            } else if (pageType == 65) {
                intent = new Intent(context, ScenicSpotActivity.class);
                intent.putExtra("M_ID", ((ScenicColligate) adapter.getItem(position)).getScenicId());
            } else {
                intent = new Intent(context, TravelPackageDetailsActivity.class);
                intent.putExtra("M_ID", ((GuidePackageColligate) adapter.getItem(position)).getGuidePackageId());
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getUrl(int pageType) {
        // Each type has its own relative endpoint, all requested by POST with no extra parameters.
        if (pageType == 64) {
            return "api/City/listColligateCity";
        } else if (pageType == 65) {
            return "api/Scenic/listColligateScenic";
        }
        return "api/GuidePackage/listColligateGuidePackage";
    }

    @Override
    public String getPostParams(int pageType) {
        return null;
    }

    @Override
    public String getRequestMethod(int pageType) {
        return "post";
    }

    @Override
    public View getEmptyView(int pageType) {
        return FormatUtils.createEmptyView(this);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(int pageType) {
        // Cities use three columns and scenic areas two; only these two types get a grid.
        if (pageType == 64) {
            return new GridLayoutManager(this, 3);
        } else if (pageType == 65) {
            return new GridLayoutManager(this, 2);
        }
        return null;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration(int pageType) {
        if (pageType == 64) {
            // dp_10 is read in pixels and truncated to int; the 3 matches the three-column city
            // grid, and no other type gets a decoration.
            return new SpacesItemDecoration((int) getResources().getDimension(R.dimen.dp_10), 3);
        }
        return null;
    }
}
