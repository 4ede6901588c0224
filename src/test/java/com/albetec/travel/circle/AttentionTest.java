/*
 * Tests the screen reached from the circles tab in three uses: the fans list, the private-chat
 * friend list, and the search and follow list of my attention. Each use opens AddAttentionActivity
 * and reads one SearchCircleFragment page of it, picked by a page type number, through
 * CircleScreens helpers. Taps are checked through the intents they start. A second test makes the
 * server refuse the logged-in token during a refresh, and expects the spinner to stop and the
 * expiry toast to show. setUp logs in 13800000001 for both tests.
 */
package com.albetec.travel.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.AddAttentionActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.PersonalDataFriendActivity;
import com.albetec.travel.fragment.SearchCircleFragment;
import com.albetec.travel.global.ZHYApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 35: fans, private chat and my attention lists (AddAttentionActivity); follow and unfollow a user's circle. */
@RunWith(RobolectricTestRunner.class)
public class AttentionTest {

    @Before
    public void setUp() {
        AppTestSupport.logIn("13800000001", "123456");
        AppTestSupport.bindMusicService();
    }

    /**
     * Finds the page of the given type, takes its RecyclerView and fails unless waitForRows
     * reports a row; callers then read row 0.
     */
    private static RecyclerView list(AddAttentionActivity activity, int pageType) {
        RecyclerView list = CircleScreens.list(CircleScreens.page(activity, SearchCircleFragment.class, pageType));
        assertTrue(CircleScreens.waitForRows(list, 1));
        return list;
    }

    /**
     * Reads a TextView's text by view id inside the first row.
     */
    private static String text(RecyclerView list, int id) {
        return ((TextView) CircleScreens.row(list, 0, id)).getText().toString();
    }

    @Test
    public void fansPrivateChatAndFollowingAUserCircle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = CircleScreens.circlesTab(main);

        // fans: 老北 follows my circle; a tap opens his profile
        tab.findViewById(R.id.ll_circle_my_manage).performClick();
        AddAttentionActivity fans = AppTestSupport.next(main, AddAttentionActivity.class);
        // The fans page is read as type 40; 老北's row must show the attention image.
        RecyclerView fanList = list(fans, 40);
        assertEquals("老北", text(fanList, R.id.tv_name));
        assertEquals(View.VISIBLE, CircleScreens.row(fanList, 0, R.id.img_attention).getVisibility());
        // getLongExtra gives 0 when M_ID is missing, so the expected 3 shows the tap passed the
        // fan's id.
        AppTestSupport.tapRow(fanList, 0);
        Intent profile = shadowOf(fans).getNextStartedActivity();
        assertEquals(PersonalDataFriendActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3L, profile.getLongExtra("M_ID", 0));

        // private chat: a friend's row opens the conversation with him
        tab.findViewById(R.id.ll_more_quanzi).performClick();
        // The more button opens a popup; the application's latest popup window holds the
        // private-chat entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_private_chat).performClick();
        AddAttentionActivity chat = AppTestSupport.next(main, AddAttentionActivity.class);
        // On the type 38 page, 小西's row must start a conversation whose URI carries targetId 2.
        RecyclerView friends = list(chat, 38);
        assertEquals("小西", text(friends, R.id.tv_name));
        AppTestSupport.tapRow(friends, 0);
        Intent conversation = shadowOf(chat).getNextStartedActivity();
        assertEquals("2", conversation.getData().getQueryParameter("targetId"));

        // my attention: find 老北's circle by name and follow it, then unfollow it in the followed users
        tab.findViewById(R.id.ll_circle_my_attention).performClick();
        AddAttentionActivity attention = AppTestSupport.next(main, AddAttentionActivity.class);
        EditText keyword = attention.findViewById(R.id.edit_search);
        // Searching 北 lists 老北's circle on page type 30; tapping its label follows it, and the
        // label becomes 已关注 once the server answers.
        keyword.setText("北");
        attention.findViewById(R.id.tv_search).performClick();
        RecyclerView found = list(attention, 30);
        assertEquals("老北", text(found, R.id.tv_name));
        CircleScreens.row(found, 0, R.id.tv_attention).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "已关注".equals(text(found, R.id.tv_attention)), 10_000));

        // The keyword is cleared and searched again, and onRefresh makes page type 34 reload so
        // the newly followed circle is listed with 取消关注.
        keyword.setText("");
        attention.findViewById(R.id.tv_search).performClick();
        CircleScreens.page(attention, SearchCircleFragment.class, 34).onRefresh();
        RecyclerView followed = list(attention, 34);
        assertEquals("老北", text(followed, R.id.tv_name));
        assertEquals("取消关注", text(followed, R.id.tv_attention));
        // Tapping 取消关注 unfollows, and the label must return to 添加关注.
        CircleScreens.row(followed, 0, R.id.tv_attention).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "添加关注".equals(text(followed, R.id.tv_attention)), 10_000));
    }

    @Test
    public void refreshRefusedByTheServerStopsTheSpinner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CircleScreens.circlesTab(main).findViewById(R.id.ll_circle_my_attention).performClick();
        AddAttentionActivity attention = AppTestSupport.next(main, AddAttentionActivity.class);
        ((EditText) attention.findViewById(R.id.edit_search)).setText("北");
        attention.findViewById(R.id.tv_search).performClick();
        // Waits for the search results first, so the refresh below is the request that gets
        // refused.
        list(attention, 30);

        // the server no longer accepts the login (as in SessionTest) when the user pulls the list
        // down; the app tells its refusal as 登录信息过期
        AppTestSupport.server().store().tokens.remove(ZHYApplication.getCurrentUser().getToken());
        // onRefresh called directly does not turn the spinner on, so setRefreshing(true) stands
        // for the pull; the test passes only if the refused refresh turns it off.
        SearchCircleFragment page = CircleScreens.page(attention, SearchCircleFragment.class, 30);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeLayout);
        swipe.setRefreshing(true);
        page.onRefresh();
        assertTrue(AppTestSupport.waitFor(() -> !swipe.isRefreshing(), 10_000));
        assertEquals("登录信息过期", AppTestSupport.toast());
    }
}
