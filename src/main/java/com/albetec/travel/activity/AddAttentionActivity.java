/*
 * Hosts one, two or eight list pages (SearchCircleFragment) in a pager, chosen by the PAGE_TYPE
 * extra: private chat (27), fans (29), or the followed circles with a keyword search (28, the
 * default). The tabs, not swiping, pick the page; showPage maps a tab to a pager position and
 * reloads a search page when the keyword has changed. As the fragments' ListItemListener, the
 * activity gives each page its request path, keyword suffix and highlight keyword, and handles its
 * clicks. Rows whose follow state may change are remembered in lastAdapter/lastPosition, so both
 * the results of type 88/89 and the circle screen's result (request 225) update that row in place.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.callback.ListItemListener;
import com.albetec.travel.fragment.SearchCircleFragment;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.CircleMessageList;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.CustomViewPager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 私聊(27)、我关注的(28)、粉丝管理(29)
 * <p>
 * List types: 30-33 circles found by keyword (user, city, scenic, package) to follow, 34-37 the
 * followed ones, 38/39 friends and other users to chat with, 40 fans.
 */
public class AddAttentionActivity extends BaseActivity implements ListItemListener, View.OnClickListener {

    /**
     * Mode of the activity; getRequestPath and the other listener methods take a list type
     * parameter of the same name, which shadows this field inside them.
     */
    private int pageType;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * The order is also the pager order: for 28, positions 0-3 hold types 34-37 and positions 4-7
     * hold types 30-33, so tab i is at position i, or at i + 4 while searching.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Empty for 29, so initTabs adds no tab there.
     */
    private String[] tabTitles;
    /**
     * Page 28 only: the search pages 30-33 follow the four followed-circle pages in the pager.
     */
    private boolean searchMode;
    /**
     * Keyword each search page last loaded with; null until the page was first shown.
     */
    private String[] pageKeywords = new String[4];
    private EditText keywordEdit;
    /**
     * Trimmed text of the search field, set only by the search button; starts empty, so no search
     * page is used before the first search.
     */
    private String keyword = "";

    /**
     * Row last acted on, kept so a later follow result can update it; lastPosition -1 means none
     * yet.
     */
    private BaseQuickAdapter lastAdapter;
    private int lastPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_attention);
        // Any value other than 27 or 29 falls through to the followed-circles layout.
        pageType = getIntent().getIntExtra("PAGE_TYPE", 28);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        if (pageType == 27) {
            setTitleText("私聊");
            tabTitles = new String[]{"好友", "驴友"};
            fragments.add(SearchCircleFragment.newInstance(38));
            fragments.add(SearchCircleFragment.newInstance(39));
        } else if (pageType == 29) {
            setTitleText("粉丝管理");
            tabTitles = new String[0];
            fragments.add(SearchCircleFragment.newInstance(40));
            tabLayout.setVisibility(View.GONE);
        } else {
            setTitleText("我关注的");
            tabTitles = new String[]{"用户", "城市", "景区", "导游包"};
            // These two loops must run in this order: showPage relies on the search pages starting
            // at position 4.
            for (int i = 34; i <= 37; i++) {
                fragments.add(SearchCircleFragment.newInstance(i));
            }
            for (int i = 30; i <= 33; i++) {
                fragments.add(SearchCircleFragment.newInstance(i));
            }
            // The search field and button are wired only in this branch, so onClick and
            // keywordEdit are only used on page 28.
            keywordEdit = (EditText) findViewById(R.id.edit_search);
            findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_search).setOnClickListener(this);
        }
        initViewPager();
        initTabs();
    }

    private void initViewPager() {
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
        viewPager.setAdapter(adapter);
        viewPager.setScanScroll(false);
        // Keeps every page alive, so each fragment holds its loaded list while hidden and showPage
        // can call loadCircleList on a page that is not shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0, false);
    }

    private void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Each tab gets its own inflated view carrying its title; inflated with no parent, the
            // tab sets its own layout.
            View view = LayoutInflater.from(context).inflate(R.layout.item_tab_bottom_attention, null);
            TextView textView = (TextView) view.findViewById(R.id.tab_tv);
            textView.setText(tabTitles[i]);
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selection changes are handled; pressing the current tab again does nothing.
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A search page loads by itself the first time it is shown; after that it is reloaded here
     * when the keyword has changed.
     */
    private void showPage(int tabIndex) {
        if (searchMode) {
            // Example: tab 2 (景区) while searching goes to position 6, the page of type 32.
            viewPager.setCurrentItem(tabIndex + 4, false);
            // A null entry means the page was never shown and loads by itself now; a page already
            // loaded with another keyword (say "a", now "b") is reloaded. The same keyword causes
            // no reload.
            if (pageKeywords[tabIndex] != null && !pageKeywords[tabIndex].equals(keyword)) {
                ((SearchCircleFragment) fragments.get(tabIndex + 4)).loadCircleList(true);
            }
            // Stored after the check, so the next visit compares against the keyword this page now
            // shows.
            pageKeywords[tabIndex] = keyword;
        } else {
            viewPager.setCurrentItem(tabIndex, false);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.tv_search) {
                keyword = keywordEdit.getText().toString().trim();
                // An empty keyword goes back to the followed circles.
                searchMode = !TextUtils.isEmpty(keyword);
                // Reapplies the current tab, switching between the followed page and the search
                // page of that type, or reloading it.
                showPage(tabLayout.getSelectedTabPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRequestPath(int pageType) {
        // Types outside 30-40 get null.
        String path = null;
        if (pageType >= 30 && pageType <= 33) {
            // 30-33 search all circles of a type, 34-37 list only followed ones; getCircleType
            // gives the same type for both ranges.
            path = "api/Circle/selectCircle?circleType=" + getCircleType(pageType);
        } else if (pageType >= 34 && pageType <= 37) {
            path = "api/Circle/selectAttentionCircle?circleType=" + getCircleType(pageType);
        } else if (pageType == 38) {
            path = "api/Circle/selectAttentionCircle?circleType=7&friend=1";
        } else if (pageType == 39) {
            path = "api/Circle/selectAttentionCircle?circleType=7&friend=0";
        } else if (pageType == 40) {
            path = "api/Circle/selectFansCircle?circleType=7";
        }
        return path;
    }

    /**
     * Circle type of a list type: user 7, city 1, scenic area 2, guide package 3.
     */
    private int getCircleType(int pageType) {
        int[] circleTypes = {7, 1, 2, 3};
        if (pageType >= 30 && pageType <= 37) {
            // Both ranges share the table through the modulo: 31 gives (1 % 4) = 1, city; 35 gives
            // (5 % 4) = 1, city too; 37 gives 3, guide package.
            return circleTypes[(pageType - 30) % 4];
        }
        // 38-40 and any other type fall back to 7, the user circle.
        return 7;
    }

    @Override
    public String getItemTitle(int position) {
        return null;
    }

    /**
     * SearchCircleFragment highlights this keyword in the names.
     */
    @Override
    public String getItemSubtitle(int pageType) {
        // Only the search pages get the keyword; the others get null.
        return pageType >= 30 && pageType <= 33 ? keyword : null;
    }

    /**
     * SearchCircleFragment appends this to the request path.
     */
    @Override
    public String getItemImageUrl(int pageType) {
        try {
            if (pageType >= 30 && pageType <= 33) {
                // The keyword is URL-encoded so spaces or Chinese text stay a valid query value;
                // on an encoding exception null is returned.
                return "&keyWord=" + URLEncoder.encode(keyword, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clicks on the follow and enter-circle buttons.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int pageType) {
        try {
            CircleMessageList circle = (CircleMessageList) adapter.getItem(position);
            // Remembered before the branches, so a later follow result updates this row.
            lastAdapter = adapter;
            lastPosition = position;
            if (view.getId() == R.id.tv_attention) {
                // Passes the row's current follow state and circle id on; the answer comes back as
                // type 88 or 89 in onSuccess.
                GuideHelper.handleAttention(this, circle.getHaveFind(), 4, circle.getCircleId());
            } else if (view.getId() == R.id.tv_join_circle) {
                // Request code 225 is the one onActivityResult checks.
                GuideHelper.openCircle(this, circle.getCompleteName(), getCircleType(pageType), circle.getRelationId(), 225);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks on a row: chat (38/39), the fan's profile (40) or the circle (30-37).
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int pageType) {
        try {
            CircleMessageList circle = (CircleMessageList) adapter.getItem(position);
            if (pageType == 38 || pageType == 39) {
                // The chat target is the row's relationId as a string, with its name as the title.
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,
                        circle.getRelationId() + "", circle.getCompleteName());
            } else if (pageType == 40) {
                Intent intent = new Intent(context, PersonalDataFriendActivity.class);
                intent.putExtra("M_ID", circle.getRelationId());
                startActivity(intent);
            } else {
                // Only circle rows are remembered, since only opening a circle can report a
                // changed follow state.
                lastAdapter = adapter;
                lastPosition = position;
                GuideHelper.openCircle(this, circle.getCompleteName(), getCircleType(pageType), circle.getRelationId(), 225);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getEmptyView(int pageType) {
        return FormatUtils.createEmptyView(this);
    }

    @Override
    public void onSuccess(int type, Object result) {
        if (type == 88 || type == 89) {
            try {
                ResultJson resultJson = (ResultJson) result;
                if (resultJson.getCode() == 200) {
                    // 88 marks the row as followed (1), 89 as not followed (0).
                    updateHaveFind(type == 88 ? 1 : 0);
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateHaveFind(int haveFind) {
        // The bounds check keeps a stale position from failing when the list was reloaded or
        // shortened since the click.
        if (lastAdapter != null && lastPosition >= 0 && lastPosition < lastAdapter.getData().size()) {
            ((CircleMessageList) lastAdapter.getItem(lastPosition)).setHaveFind(haveFind);
            lastAdapter.notifyItemChanged(lastPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 224: the circle was followed or unfollowed inside CircleFirstActivity.
        if (requestCode == 225 && resultCode == 224 && data != null
                && lastAdapter != null && lastPosition >= 0 && lastPosition < lastAdapter.getData().size()) {
            CircleMessageList circle = (CircleMessageList) lastAdapter.getItem(lastPosition);
            // The returned M_ID must match the remembered row's circle id, so a result for another
            // circle changes nothing; the null check keeps the Long from failing on unboxing.
            if (circle.getCircleId() != null && circle.getCircleId() == data.getLongExtra("M_ID", 0L)) {
                // A missing HAVE_FIND extra counts as not followed (0).
                updateHaveFind(data.getIntExtra("HAVE_FIND", 0));
            }
        }
    }
}
