package com.albetec.travel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.activity.MessageSearchActivity;
import com.albetec.travel.activity.NewFriendActivity;
import com.albetec.travel.activity.SelectChatFriendActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.NoReadMessageExtend;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.StatusBarUtil;
import com.albetec.travel.view.CustomViewPager;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：好友/陌生人会话、系统和驴友动态、好友/城市/景区/导游包消息
 */
public class MessageFragment extends Fragment implements View.OnClickListener {
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> pages = new ArrayList<>();
    private String[] tabTitles = {"好友", "陌生人", "系统", "驴友", "好友动态", "城市", "景区", "导游包"};
    /**
     * Unread badges of the tabs, by tab index; the two conversation tabs have none.
     */
    private TextView[] unreadTexts = new TextView[tabTitles.length];
    private TextView newFriendUnread;

    private View rootView;
    private boolean pendingInit = false;
    private Handler uiHandler = new Handler();

    public MessageFragment() {
        // Required empty public constructor
    }

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        newFriendUnread = (TextView) rootView.findViewById(R.id.tv_new_friend_unread);
        // The tab is kept alive from the start but needs a login, so the pages are built the
        // first time it is shown.
        pendingInit = true;
        if (this.getUserVisibleHint()) {
            bindViews(rootView);
            pendingInit = false;
            loadUnreadNumbers();
        }
        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_MESSAGE_UNREAD", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadUnreadNumbers();
            }
        });
        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_NEW_FRIEND_UNREAD", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newFriendUnread.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    private void bindViews(View rootView) {
        View headerLayout = rootView.findViewById(R.id.ll_message_header);
        if (Build.VERSION.SDK_INT >= 19) {
            headerLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        }
        rootView.findViewById(R.id.ll_new_friend).setOnClickListener(this);
        rootView.findViewById(R.id.tv_message_search).setOnClickListener(this);
        rootView.findViewById(R.id.tv_start_chat).setOnClickListener(this);

        viewPager = (CustomViewPager) rootView.findViewById(R.id.message_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        addPages();
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setCurrentItem(0, false);
        setupTabs();
    }

    private void addPages() {
        // The list pages take their adapters, urls and clicks from MainActivity (20 to 25).
        String uri = "rong://" + getActivity().getApplicationInfo().packageName;
        CustomConversationListFragment friendPage = CustomConversationListFragment.newInstance(uri, true);
        friendPage.setListAdapter(new ConversationListAdapter(getContext()));
        CustomConversationListFragment strangerPage = CustomConversationListFragment.newInstance(uri, false);
        strangerPage.setListAdapter(new ConversationListAdapter(getContext()));
        pages.add(friendPage);
        pages.add(strangerPage);
        pages.add(BaseListFragment.newInstance(20));
        pages.add(BaseListFragment.newInstance(21));
        pages.add(BaseListFragment.newInstance(22));
        pages.add(BaseListFragment.newInstance(23));
        pages.add(BaseListFragment.newInstance(24));
        pages.add(BaseListFragment.newInstance(25));
    }

    private void setupTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_message_tab, null);
            TextView textView = (TextView) view.findViewById(R.id.tab_tv);
            textView.setText(tabTitles[i]);
            unreadTexts[i] = (TextView) view.findViewById(R.id.tv_unread_num);
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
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

    private void loadUnreadNumbers() {
        // Nothing to count before the pages exist or without a login.
        if (pendingInit || !GuideHelper.isLoggedIn()) {
            return;
        }
        final ApiClient apiClient = ApiClient.getInstance(getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultJson result = apiClient.requestObjectWithParam(
                            "api/Message/getNoReadMessage", "", NoReadMessageExtend.class);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getCode() == 200 && result.getData() != null) {
                                NoReadMessageExtend unread = (NoReadMessageExtend) result.getData();
                                showUnread(2, unread.getSystemNoReadNumber());
                                showUnread(3, unread.getTravelerNoReadNumber());
                                showUnread(4, unread.getUserNoReadNumber());
                                showUnread(5, unread.getCityNoReadNumber());
                                showUnread(6, unread.getScenicNoReadNumber());
                                showUnread(7, unread.getGuidPackageNoReadNumber());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same badge as the message rows: hidden at 0 or null, "99+" from 99 on.
     */
    private void showUnread(int tabIndex, Integer number) {
        TextView textView = unreadTexts[tabIndex];
        int unReadNum = number == null ? 0 : number;
        if (unReadNum > 0) {
            textView.setText(unReadNum < 99 ? unReadNum + "" : "99+");
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.ll_new_friend) {
                //新朋友
                startActivityForResult(new Intent(getContext(), NewFriendActivity.class), 221);
            } else if (v.getId() == R.id.tv_message_search) {
                //搜索
                startActivity(new Intent(getContext(), MessageSearchActivity.class));
            } else if (v.getId() == R.id.tv_start_chat) {
                //发起聊天
                startActivity(new Intent(getContext(), SelectChatFriendActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 221: the friend requests were handled.
        if (requestCode == 221 && resultCode == 221) {
            newFriendUnread.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pendingInit && isVisibleToUser) {
            bindViews(rootView);
            pendingInit = false;
            loadUnreadNumbers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_MESSAGE_UNREAD");
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_NEW_FRIEND_UNREAD");
    }
}
