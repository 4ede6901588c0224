/*
 * Hosts a BaseListFragment that pages through recommendation entries of one guide package, acting
 * as that fragment's adapter, layout and request provider. onCreate reads the package id,
 * recommendation kind and page type, closes at once when the id is missing, and otherwise installs
 * the fragment for that page type. The fragment then calls back here for its adapter, data class,
 * URL, method and empty view; each callback answers the same way whatever page type it gets,
 * except createAdapter, which passes it on to NormalAdapter.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.albetec.travel.model.RecommondResponce;
import com.albetec.travel.util.FormatUtils;

/**
 * More must-play (PAGE_TYPE 2), must-eat (3) or must-buy (4) entries of one guide package; M_TYPE
 * 1/2/3 is the recommendation kind sent to the server.
 */
public class MoreMustActivity extends BaseActivity implements FragmentAdapterListener, LayoutProvider, RequestProvider {
    private Long guidePackageId;
    private int mustType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_must);
        guidePackageId = getIntent().getLongExtra("M_ID", 0L);
        // M_TYPE defaults to 1 and PAGE_TYPE to 2 when the caller leaves them out.
        mustType = getIntent().getIntExtra("M_TYPE", 1);
        int pageType = getIntent().getIntExtra("PAGE_TYPE", 2);
        // getLongExtra gives 0 when M_ID is missing, and then the screen closes without showing a
        // list.
        if (guidePackageId == 0) {
            finish();
        } else {
            setTitleText(getIntent().getStringExtra("M_TITLE"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment only gets the page type; everything else it takes from the provider
            // callbacks below.
            transaction.replace(R.id.fragment_content, BaseListFragment.newInstance(pageType));
            transaction.commit();
        }
    }

    @Override
    public BaseQuickAdapter createAdapter(int pageType) {
        return new NormalAdapter(this, pageType, R.layout.item_more_must);
    }

    @Override
    public Class getDataClass(int pageType) {
        // Each loaded page is parsed as RecommondResponce items.
        return RecommondResponce.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int pageType) {
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int pageType) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int pageType) {

    }

    @Override
    public String getUrl(int pageType) {
        // Both filters go in the query string; with package id 12 and kind 2 the URL ends in
        // ?guidePackageId=12&recommondType=2. The page type plays no part.
        return "api/Recommond/getRecommondList?guidePackageId=" + guidePackageId + "&recommondType=" + mustType;
    }

    @Override
    public String getPostParams(int pageType) {
        // Returns null, so this screen gives no body parameters beyond the query string.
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
        return null;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration(int pageType) {
        return null;
    }
}
