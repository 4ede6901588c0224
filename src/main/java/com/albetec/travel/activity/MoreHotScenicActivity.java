/*
 * List of hot scenic spots for the id passed as M_ID, shown two per row in a BaseListFragment
 * created with newInstance(1). The activity implements the fragment's callback interfaces and
 * supplies the adapter, item class, URL, request method, layout manager and empty view. Each
 * callback gives the same answer whatever request id it receives. A missing or zero M_ID closes
 * the screen before any fragment is added.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.util.FormatUtils;

public class MoreHotScenicActivity extends BaseActivity implements FragmentAdapterListener, EmptyViewListener, LayoutProvider, RequestProvider {
    /**
     * Holds the M_ID extra, which getUrl sends as the cityId value.
     */
    private Long scenicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_hot_scenic);
        // getLongExtra returns 0 when the extra is absent, and the autoboxed result is never null,
        // so the zero test is the one that catches a missing id.
        scenicId = getIntent().getLongExtra("M_ID", 0l);
        if (scenicId == null || scenicId == 0) {
            this.finish();
        } else {
            setTitleText("更多热门景区");
            showListFragment();
        }
    }

    @Override
    public BaseQuickAdapter createAdapter(int requestId) {
        // Each adapter receives the request id along with the item layout item_more_hot_scenic.
        return new NormalAdapter(this, requestId, R.layout.item_more_hot_scenic);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int requestId) {

    }

    /**
     * Any child click in a row opens ScenicSpotActivity for that row's scenic id; a failed cast is
     * only logged.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int requestId) {
        try {
            ScenicResponce scenicResp = (ScenicResponce) adapter.getItem(position);
            Intent intent = new Intent(context, ScenicSpotActivity.class);
            intent.putExtra("M_ID", scenicResp.getScenicId());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class getDataClass(int requestId) {
        return ScenicResponce.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int requestId) {
        // Load-more is turned off for every request id.
        return false;
    }

    /**
     * Called only when M_ID is non-zero, so getUrl always has a real id to send.
     */
    private void showListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_content, BaseListFragment.newInstance(1));
        transaction.commit();
    }

    @Override
    public String getUrl(int requestId) {
        // E.g. M_ID 12 gives api/Scenic/getHotScenicByCityId?cityId=12; the id travels in the
        // query, and getPostParams returns null.
        String url = "api/Scenic/getHotScenicByCityId?cityId=" + scenicId;

        return url;
    }

    @Override
    public String getPostParams(int requestId) {
        return null;
    }

    @Override
    public String getRequestMethod(int requestId) {
        // The method is given as the lower-case string "post".
        return "post";
    }

    @Override
    public View getEmptyView(int requestId) {
        return FormatUtils.createEmptyView(this);
    }

    @Override
    public void onDataLoaded(View emptyView, int requestId) {
        ((TextView) emptyView.findViewById(R.id.tv_no_data)).setText("暂无记录数据");
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(int requestId) {
        // Two columns per row.
        return new GridLayoutManager(this, 2);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration(int requestId) {
        return null;
    }
}
