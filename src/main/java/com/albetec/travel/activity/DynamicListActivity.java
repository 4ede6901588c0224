/*
 * Shows the posts of one circle in a list fragment and keeps each row's praise state in step with
 * praise actions and with the details screen. onCreate reads the circle id and title from the
 * intent and puts BaseListFragment for request 62 in place. Through its callback interfaces the
 * activity supplies the adapter, the post-list URL with the circle id, the "post" method, an empty
 * body, the PostResponse element type and the empty view. Clicks either open
 * CirclePostDetailsActivity with request code 226 or pass the praise toggle to GuideHelper. Praise
 * results come back in onSuccess for ids 116 and 117, or in onActivityResult from the details
 * screen.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.PostResponse;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;

import java.util.List;

/**
 * 圈子帖子列表
 */
public class DynamicListActivity extends BaseActivity implements FragmentAdapterListener, EmptyViewListener, RequestProvider {

    /**
     * Adapter of the last onItemClick; onSuccess for 116 and 117 uses it with clickedPosition to
     * find the row to update.
     */
    private BaseQuickAdapter itemAdapter;

    /**
     * -1 means no row is waiting for a praise result; it is reset after a successful update.
     */
    private int clickedPosition = -1;

    private Long circleId;

    /**
     * Kept so onActivityResult can search the loaded rows by post id.
     */
    private NormalAdapter normalAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_list);
        // A missing extra gives 0, which then ends up in the request URL as circleId=0.
        circleId = getIntent().getLongExtra("M_ID", 0);
        setTitleText(getIntent().getStringExtra("M_TITLE"));
        onLoadEnd();
    }

    /**
     * 加载帖子列表页
     */
    private void onLoadEnd() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, BaseListFragment.newInstance(62));
        ft.commit();
    }

    @Override
    public BaseQuickAdapter createAdapter(int requestId) {
        // Every request id uses the same row layout, R.layout.item_message_system_lvyou.
        normalAdapter = new NormalAdapter(this, requestId, R.layout.item_message_system_lvyou);
        return normalAdapter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int id) {
        try {
            // Stored before the view check so that a later praise response can find this row.
            itemAdapter = adapter;
            clickedPosition = position;
            PostResponse item = (PostResponse) adapter.getItem(position);
            if (view.getId() == R.id.ll_details || view.getId() == R.id.ll_comment) {
                Intent intent = new Intent(context, CirclePostDetailsActivity.class);
                intent.putExtra("M_ID", item.getPostId());
                if (view.getId() == R.id.ll_comment) {
                    // The details area and the comment area open the same screen; only the comment
                    // area adds isComment=true.
                    intent.putExtra("isComment", true);
                }
                startActivityForResult(intent, 226);
            } else if (view.getId() == R.id.ll_praise) {
                // The current praise state is passed so GuideHelper can choose the action; the
                // outcome arrives through onSuccess.
                GuideHelper.handlePraise(this, item.getHavePraise(), 2, item.getPostId());
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int id) {
        try {
            // Any child click opens the post details, whichever child view was tapped.
            PostResponse item = (PostResponse) adapter.getItem(position);
            Intent intent = new Intent(context, CirclePostDetailsActivity.class);
            intent.putExtra("M_ID", item.getPostId());
            startActivityForResult(intent, 226);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public Class getDataClass(int requestId) {
        return PostResponse.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int requestId) {
        // Paging is off, so the list loads as a single page.
        return false;
    }

    @Override
    public View getEmptyView(int requestId) {
        return FormatUtils.createEmptyView(context);
    }

    @Override
    public void onDataLoaded(View itemView, int requestId) {
        TextView emptyView = (TextView) itemView.findViewById(R.id.tv_no_data);
        //无数据
        emptyView.setText("该圈子还没有发布帖子，快去发布吧");
    }

    @Override
    public void onSuccess(int requestId, Object object) {
        try {
            if (requestId == 116 || requestId == 117) {
                ResultJson resultJson = (ResultJson) object;
                if (resultJson.getCode() == 200) {
                    // Depends on itemAdapter and clickedPosition from the last onItemClick; if
                    // none was recorded, the lookup or cast throws and is caught below.
                    PostResponse response = (PostResponse) itemAdapter.getItem(clickedPosition);
                    int count = 0;
                    // A null praise count is treated as 0, so a first praise on such a post gives
                    // 1.
                    if (response.getPraiseNumber() != null)
                        count = response.getPraiseNumber();
                    if (requestId == 116) {
                        //点赞
                        count += 1;
                        //已点赞
                        response.setHavePraise(1);
                    } else {
                        // With a count of 5, an unpraise (117) stores 4 and havePraise 0.
                        count -= 1;
                        //未点赞
                        response.setHavePraise(0);
                    }
                    response.setPraiseNumber(count);
                    // Writing the changed object back through setData refreshes that row.
                    itemAdapter.setData(clickedPosition, response);
                    clickedPosition = -1;
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public String getUrl(int requestId) {
        // circleId is sent as a query parameter even though the method is "post".
        return "api/Post/getPostList?circleId=" + circleId;
    }

    @Override
    public String getPostParams(int requestId) {
        return "";
    }

    @Override
    public String getRequestMethod(int requestId) {
        return "post";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接收帖子详情的点赞回传数据
        if (requestCode == 226 && resultCode == 226 && data != null) {
            try {
                // getLongExtra returns a primitive that is boxed here, so postId is never null on
                // this path; a missing extra becomes 0.
                Long postId = data.getLongExtra("M_ID", 0);
                int havePraise = data.getIntExtra("PRAISE", 0);
                int praiseNum = data.getIntExtra("PRAISE_NUM", 0);
                updatePraiseInList(normalAdapter, postId, havePraise, praiseNum);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * 查找指定帖子，更新点赞数据
     *
     * @param normalAdapter 适配器
     * @param postId        帖子ID
     * @param havePraise    点赞状态
     * @param praiseNum     点赞数
     */
    private void updatePraiseInList(NormalAdapter normalAdapter, Long postId, int havePraise, int praiseNum) {
        if (normalAdapter == null || postId == null)
            return;
        try {
            List<Object> dataList = normalAdapter.getData();
            // Linear scan: only the first row with an equal post id is updated, and the method
            // returns there.
            for (int index = 0; dataList != null && index < dataList.size(); index++) {
                PostResponse postResponse = (PostResponse) dataList.get(index);
                if (postId.equals(postResponse.getPostId())) {
                    postResponse.setHavePraise(havePraise);
                    postResponse.setPraiseNumber(praiseNum);
                    // If no loaded row matches, the list stays as it was.
                    normalAdapter.setData(index, postResponse);
                    return;
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
