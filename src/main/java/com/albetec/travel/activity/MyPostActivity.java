/*
 * Shows the user's posts in six tabs, each a BaseListFragment bound to one request id. The
 * activity also supplies those fragments' adapters, click handling, empty view and request
 * settings through the callback interfaces it implements. getUrl maps each request id to a
 * circleType on the getMyPost endpoint. Each row click stores the clicked fragment's adapter and
 * row index. onSuccess then uses them to update praise counts (responses 116 and 117) or to remove
 * a deleted post (126), and onActivityResult uses the adapter to sync praise changes from the
 * detail screen.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.PostResponse;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.CustomViewPager;
import com.albetec.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPostActivity extends BaseActivity implements FragmentAdapterListener, EmptyViewListener, RequestProvider {
    /**
     * Holds the pages in tab order. initFragments fills it before the pager adapter is created,
     * because getItem and getCount read it directly.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds the adapter of whichever fragment was clicked last. With six fragments it is not fixed
     * to one list, and it stays null until the first click.
     */
    private NormalAdapter adapter;
    /**
     * Row index in adapter for the pending praise or delete. It is reset to -1 after a successful
     * praise update or removal.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post);
        String title = getIntent().getStringExtra("M_TITLE");
        setTitleText(title);
        initViewPager();
        // Runs after initViewPager because it adds tabs to the tabLayout found there.
        onLoadEnd();
    }

    private void onLoadEnd() {
        List<String> mTitles = getTabTitles();
        // Tab i must line up with fragments index i, so both lists keep the same order. For
        // example, the fourth tab selects page 3, which is the fragment with id 67, and getUrl
        // maps 67 to circleType=7.
        for (int i = 0; i < mTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(context).inflate(R.layout.item_tab_bottom_attention, null);
            TextView tv = view.findViewById(R.id.tab_tv);
            tv.setText(mTitles.get(i));
            tv.setTextSize(14);
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
        tabLayout.setVisibility(View.VISIBLE);
        // Sync runs one way only, from tab to pager. No page-change listener is registered, so tab
        // and page agree only while pages are changed through tab selection. The false flag jumps
        // to the page without smooth scrolling.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

    private List<String> getTabTitles() {
        List<String> mDataList = new ArrayList<>();
        mDataList.add("系统");
        mDataList.add("驴友");
        mDataList.add("城市");
        mDataList.add("用户");
        mDataList.add("景区");
        mDataList.add("导游包");
        return mDataList;
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        initFragments();
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setScanScroll(false);
        // ViewPager keeps up to 4 pages alive on each side of the current one. From page 0, pages
        // 0 to 4 stay alive and page 5 can be destroyed and rebuilt later.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0, false);
    }

    private void initFragments() {
        fragments.add(BaseListFragment.newInstance(42));
        fragments.add(BaseListFragment.newInstance(43));
        fragments.add(BaseListFragment.newInstance(44));
        fragments.add(BaseListFragment.newInstance(67));
        fragments.add(BaseListFragment.newInstance(45));
        fragments.add(BaseListFragment.newInstance(46));
    }

    @Override
    public BaseQuickAdapter createAdapter(int requestId) {
        // All six request ids share the same row layout and adapter class, and the request id is
        // passed on to NormalAdapter.
        return new NormalAdapter(this, requestId, R.layout.item_message_system_lvyou);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int position, int requestId) {
        try {
            // These are overwritten on every click, whatever view was hit, so a later response
            // acts on the row clicked last.
            adapter = (NormalAdapter) baseQuickAdapter;
            selectedPosition = position;
            final PostResponse item = (PostResponse) baseQuickAdapter.getItem(position);
            // Tapping the body or the comment area opens CirclePostDetailsActivity with request
            // code 226. The comment area also sets isComment.
            if (view.getId() == R.id.ll_details || view.getId() == R.id.ll_comment) {
                Intent intent = new Intent(context, CirclePostDetailsActivity.class);
                intent.putExtra("M_ID", item.getPostId());
                if (view.getId() == R.id.ll_comment) {
                    intent.putExtra("isComment", true);
                    // A null state counts as not approved, and checking null first avoids unboxing
                    // it. In that case the toast shows and the detail screen is not opened.
                    if (item.getSate() == null || item.getSate() != 1) {
                        ToastUtils.showMessage(this, "该帖子暂未通过审核,不能评论哟");
                        return;
                    }
                }
                startActivityForResult(intent, 226);
            } else if (view.getId() == R.id.ll_praise) {
                GuideHelper.handlePraise(this, item.getHavePraise(), 2, item.getPostId());
            } else if (view.getId() == R.id.tv_delete) {
                // Request 126 is sent only after the user confirms the dialog, keyed by the post
                // id as a string.
                createConfirmDialog(new ConfirmDialog.OnConfirmResultListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean isConfirm) {
                                if (isConfirm) {
                                    LoadingDialog.showLoading(context);
                                    startRequestByKey(item.getPostId() + "", 126);
                                }
                            }
                        }).setCancelVisible(true).setContent("删除帖子会连同评论回复一起删除，确认删除这个帖子吗？").show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int id, Object data) {
        try {
            // 116 adds one praise and sets havePraise to 1, and 117 subtracts one and sets it to
            // 0. A null count is treated as 0, so 7 becomes 8 on 116, and null becomes -1 on 117.
            if (id == 116 || id == 117) {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    PostResponse postResponse = (PostResponse) adapter.getItem(selectedPosition);
                    int praisenum = postResponse.getPraiseNumber() == null ? 0 : postResponse.getPraiseNumber();
                    if (id == 116) {
                        praisenum += 1;
                        postResponse.setHavePraise(1);
                    } else {
                        praisenum -= 1;
                        postResponse.setHavePraise(0);
                    }
                    postResponse.setPraiseNumber(praisenum);
                    adapter.setData(selectedPosition, postResponse);
                    selectedPosition = -1;
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 126) {
                final ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    // Sends two integer broadcasts, 20 and 21, on the same action so screens that
                    // listen on it can update. The row is then removed only if the stored index is
                    // still within the adapter.
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 20);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 21);
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "删除成功");
                    if(selectedPosition != -1 ){
                        if(adapter.getItemCount() > selectedPosition){
                            // The row's swipe menu is reset through its bound view before the item
                            // is removed from the adapter.
                            EasySwipeMenuLayout swipeMenuLayout = (EasySwipeMenuLayout) adapter.getViewByPosition(selectedPosition, R.id.easy_swipe_layout);
                            swipeMenuLayout.resetStatus();
                            adapter.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                            selectedPosition = -1;
                        }
                    }
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a null item or a cast error, closes the loading dialog and
            // shows the exception.
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position, int requestId) {
        try {
            adapter = (NormalAdapter) baseQuickAdapter;
            PostResponse item = (PostResponse) baseQuickAdapter.getItem(position);
            Intent intent = new Intent(context, CirclePostDetailsActivity.class);
            intent.putExtra("M_ID", item.getPostId());
            startActivityForResult(intent, 226);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class getDataClass(int requestId) {
        // Every tab parses its rows as PostResponse, and each tab allows loading more pages.
        return PostResponse.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int requestId) {
        return true;
    }

    @Override
    public View getEmptyView(int requestId) {
        return FormatUtils.createEmptyView(this);
    }

    @Override
    public String getUrl(int requestId) {
        // Mapping: 42 to 5, 43 to 6, 67 to 7, 44 to 1, 45 to 2. Any other id, which here can only
        // be 46, falls through to circleType 3.
        if (requestId == 42) {
            return "api/Post/getMyPost?circleType=" + 5 + "";
        } else if (requestId == 43) {
            return "api/Post/getMyPost?circleType=" + 6 + "";
        } else if (requestId == 67) {
            return "api/Post/getMyPost?circleType=" + 7 + "";
        } else if (requestId == 44) {
            return "api/Post/getMyPost?circleType=" + 1 + "";
        } else if (requestId == 45) {
            return "api/Post/getMyPost?circleType=" + 2 + "";
        } else {
            return "api/Post/getMyPost?circleType=" + 3 + "";
        }
    }

    @Override
    public String getPostParams(int requestId) {
        return null;
    }

    @Override
    public String getRequestMethod(int requestId) {
        // Every tab sends a POST with no body params. Only the URL query changes between tabs.
        return "post";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 226 that carries an Intent syncs praise. Missing extras default to 0,
        // so postId here is never null.
        if (requestCode == 226 && resultCode == 226 && data != null) {
            try {
                Long postId = data.getLongExtra("M_ID", 0L);
                int praise = data.getIntExtra("PRAISE", 0);
                int praiseNum = data.getIntExtra("PRAISE_NUM", 0);
                updatePraise(adapter, postId, praise, praiseNum);   //更新帖子
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does a linear search of the adapter's data for the first post with a matching id, updates
     * its praise fields and redraws that row, then stops. It returns at once when no tab adapter
     * has been clicked yet.
     */
    private void updatePraise(NormalAdapter adapter, Long postId, int havePraise, int praiseNumber) {
        if (adapter == null || postId == null) {
            return;
        }
        try {
            List<Object> objects = adapter.getData();
            for (int i = 0; objects != null && i < objects.size(); i++) {
                PostResponse response = (PostResponse) objects.get(i);
                if (postId.equals(response.getPostId())) {
                    response.setHavePraise(havePraise);
                    response.setPraiseNumber(praiseNumber);
                    adapter.setData(i, response);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
