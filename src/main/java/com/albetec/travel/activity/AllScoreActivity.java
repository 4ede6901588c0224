/*
 * Shows a circle's overall score as stars in the header, with its individual grades listed below.
 * onCreate reads the M_ID and allScore extras and draws the stars. It then loads a
 * BaseListFragment with load type 49, which calls back into this activity for its URL, row
 * adapter, Grade data class and empty-view text.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.model.Grade;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;

public class AllScoreActivity extends BaseActivity implements FragmentAdapterListener, EmptyViewListener,
        RequestProvider {
    private LinearLayout starScoreLayout;
    private Double allScore;
    private Long circleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_score);
        // Missing extras default to 0, so a missing id puts circleId=0 into the URL.
        circleId = getIntent().getLongExtra("M_ID", 0L);
        allScore = getIntent().getDoubleExtra("allScore", 0.0D);
        setTitleText("全部评分");
        bindStarScore();
        onLoadEnd();
    }

    /**
     * Uses replace, so the container holds exactly one list fragment.
     */
    private void onLoadEnd() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 49: list of all scores
        Fragment fragment = BaseListFragment.newInstance(49);
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
    }

    private void bindStarScore() {
        starScoreLayout = findViewById(R.id.ll_star_score);
        // intValue truncates, so an allScore of 4.7 fills 4 of the 5 stars. Both size arguments
        // are dimension resources converted to whole pixels.
        GuideHelper.showStarRating(context, starScoreLayout, allScore.intValue(), 5,
                (int) getResources().getDimension(R.dimen.dp_2),
                (int) getResources().getDimension(R.dimen.dp_20));
    }

    @Override
    public BaseQuickAdapter createAdapter(int loadType) {
        return new NormalAdapter(this, loadType, R.layout.item_all_score);
    }

    /**
     * Grade rows do not react to taps.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int loadType) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int loadType) {

    }

    @Override
    public Class getDataClass(int loadType) {
        return Grade.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int loadType) {
        // The grade list is fetched in one request, with no further paging.
        return false;
    }

    @Override
    public View getEmptyView(int loadType) {
        return FormatUtils.createEmptyView(this);
    }

    @Override
    public void onDataLoaded(View emptyView, int loadType) {
        TextView textView = emptyView.findViewById(R.id.tv_no_data);
        textView.setText("暂无评分");
    }

    @Override
    public String getUrl(int loadType) {
        // For example, circleId 12 gives "api/Grade/getCircleAllGrades?circleId=12", sent as a
        // post with no body parameters.
        return "api/Grade/getCircleAllGrades?circleId=" + circleId;
    }

    @Override
    public String getPostParams(int loadType) {
        return null;
    }

    @Override
    public String getRequestMethod(int loadType) {
        return "post";
    }


}
