/*
 * Robolectric tests of the messages tab. Two peers send private texts before sign-in, and the
 * first test checks the friends' and strangers' conversation pages, the system feed, and the
 * unread badge of friends' dynamics. That badge must drop by one after a post is opened, and the
 * test ends with the message search. The tab's pages are taken by index from the child fragment
 * manager of `MessageFragment`, and each check polls with `waitFor`. The second test checks that a
 * signed-out user is asked to log in.
 */
package com.albetec.travel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CirclePostDetailsActivity;
import com.albetec.travel.activity.DynamicListActivity;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MessageSearchActivity;
import com.albetec.travel.fragment.MessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final Social social = new Social();

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void messagesTabShowsConversationsFeedsAndUnreadCounts() {
        // The id is turned into a string because the peers address conversations by a string
        // target id.
        String me = "" + Social.userId("13800000001");
        new Social.Peer("13800000002").sendText("PRIVATE", me, "friend says hi");
        // Both texts are sent before sign-in, so they are already waiting when the app connects.
        // The friend's text must land on page 0 and the other on page 1.
        new Social.Peer("13800000003").sendText("PRIVATE", me, "stranger says hi");

        MainActivity main = social.startAs("13800000001");
        main.findViewById(R.id.rl_message).performClick();
        MessageFragment messages = AppTestSupport.fragment(main, MessageFragment.class);
        // Pages are read by index: 0 is the friends, 1 the strangers, 2 the system feed and 4 the
        // dynamics.
        List<Fragment> pages = messages.getChildFragmentManager().getFragments();

        // friends' and strangers' conversations
        ListView friends = pages.get(0).getView().findViewById(R.id.rc_list);
        ListView strangers = pages.get(1).getView().findViewById(R.id.rc_list);
        // The friends' page must hold exactly one conversation, while the strangers' page only
        // needs at least one.
        assertTrue("friend's conversation", AppTestSupport.waitFor(() -> friends.getAdapter().getCount() == 1
                && strangers.getAdapter().getCount() >= 1));
        // `getView` with no recycled view inflates a fresh row, from which the text is read.
        assertEquals("friend says hi", ((TextView) friends.getAdapter().getView(0, null, friends)
                .findViewById(R.id.rc_conversation_content)).getText().toString());

        // the system feed
        TabLayout tabs = messages.getView().findViewById(R.id.tabLayout);
        // The system page is selected first, then its list is polled for the welcome item.
        tabs.getTabAt(2).select();
        RecyclerView system = pages.get(2).getView().findViewById(R.id.base_list);
        assertTrue(AppTestSupport.waitFor(() -> "欢迎使用自会导游".equals(AppTestSupport.text(system, 0, R.id.tv_title))));

        // the friends' dynamics: the unread badge of the tab and of the circle's row
        TextView badge = tabs.getTabAt(4).getCustomView().findViewById(R.id.tv_unread_num);
        assertTrue("unread badge", AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE));
        // The badge count is recorded before the dynamics are opened, so the drop after reading
        // can be checked.
        int unread = Integer.parseInt(badge.getText().toString());
        tabs.getTabAt(4).select();
        RecyclerView dynamics = pages.get(4).getView().findViewById(R.id.base_list);
        assertTrue(AppTestSupport.waitFor(() -> "小西".equals(AppTestSupport.text(dynamics, 0, R.id.tv_name))));
        // The dynamics row for 小西 shows the same count as the tab's badge.
        assertEquals("" + unread, AppTestSupport.text(dynamics, 0, R.id.tv_unread_num));

        AppTestSupport.tapRow(dynamics, 0);
        DynamicListActivity list = AppTestSupport.next(main, DynamicListActivity.class);
        RecyclerView posts = list.findViewById(R.id.base_list);
        assertTrue(AppTestSupport.waitFor(() -> "我的西湖一日".equals(AppTestSupport.text(posts, 0, R.id.tv_title))));
        Social.click(posts, 0, R.id.ll_details);
        AppTestSupport.next(list, CirclePostDetailsActivity.class);
        // Opening one post lowers the count by one. From 1 the badge hides, and from 3 it must
        // read "2".
        assertTrue("read: one fewer unread", AppTestSupport.waitFor(() -> unread == 1
                ? badge.getVisibility() == View.GONE : badge.getText().toString().equals("" + (unread - 1))));

        // search among the friends
        messages.getView().findViewById(R.id.tv_message_search).performClick();
        MessageSearchActivity search = AppTestSupport.next(main, MessageSearchActivity.class);
        RecyclerView found = search.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> "小西".equals(AppTestSupport.text(found, 0, R.id.tv_name))));
    }

    @Test
    public void theMessagesTabNeedsALogin() {
        // Passing null starts the app with no user signed in.
        MainActivity main = social.startAs(null);
        main.findViewById(R.id.rl_message).performClick();
        // The pager stays on its first page instead of moving to the messages tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("需要登录才能操作，是否前往登录？", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        AppTestSupport.confirm();
        // Confirming the dialog starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
