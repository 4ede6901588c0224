/*
 * Robolectric tests of the my-posts screen, run as a fixed logged-in user. setUp opens the screen
 * from the circles tab of the main activity, selects its second tab and keeps that tab's list,
 * which holds the travel-friend posts. The tests read a row's review-state label by post title,
 * delete a refused post through its confirm dialog, and check the result in both the adapter and
 * the test server's store. They also check that a post under review cannot be commented on. The
 * last test drives the load-more footer through an offline page, a page the server refuses, and a
 * retry that succeeds.
 */
package com.albetec.travel.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CirclePostDetailsActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MyPostActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.view.ConfirmDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.Map;

import server.Records;
import server.Reply;
import server.Store;

/** Job 33: my posts by circle type with their review state; delete one. */
@RunWith(RobolectricTestRunner.class)
public class MyPostTest {

    /**
     * The activity reached from the circle tab; kept so a test can find its list fragment again to
     * refresh it.
     */
    private MyPostActivity posts;
    /**
     * RecyclerView of the second tab's list fragment; every row lookup and footer check below
     * reads from it.
     */
    private RecyclerView travelFriends;

    @Before
    public void setUp() {
        AppTestSupport.logIn("13800000003", "123456");
        AppTestSupport.bindMusicService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CircleScreens.circlesTab(main).findViewById(R.id.ll_circle_my_post).performClick();
        posts = AppTestSupport.next(main, MyPostActivity.class);
        ((TabLayout) posts.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Takes the BaseListFragment page that CircleScreens.page finds with the argument shown,
        // and then that page's list.
        travelFriends = CircleScreens.list(CircleScreens.page(posts, BaseListFragment.class, 43));
    }

    /**
     * Returns the text of the review-state TextView in the row whose post has this title, or null
     * when postRow returns a negative index because no row matches.
     */
    private String state(String title) {
        int row = CircleScreens.postRow(travelFriends, title);
        return row < 0 ? null : ((TextView) CircleScreens.row(travelFriends, row, R.id.tv_check_state)).getText().toString();
    }

    @Test
    public void travelFriendPostsShowTheirReviewStateAndARefusedOneIsDeleted() {
        // One pending post and one refused post, so both labels are checked against their rows.
        assertEquals("等待审核", state("北京胡同徒步招募"));
        assertEquals("审核未通过", state("低价转让门票"));

        // Tapping delete only opens a ConfirmDialog; the post goes only after its submit is
        // tapped.
        CircleScreens.row(travelFriends, CircleScreens.postRow(travelFriends, "低价转让门票"), R.id.tv_delete).performClick();
        AppTestSupport.dialog(ConfirmDialog.class).findViewById(R.id.submit).performClick();
        assertTrue(CircleScreens.waitForToast("删除成功"));
        // Waits up to 10 seconds until no PostResponse left in the adapter data has the deleted
        // title, so the row is gone from the list and not just announced by the toast.
        assertTrue(AppTestSupport.waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter) travelFriends.getAdapter())
                .getData().stream().noneMatch(p -> "低价转让门票".equals(((com.albetec.travel.model.PostResponse) p).getTitle())), 10_000));
        // The server's store no longer has post id 7, so the delete reached the server as well as
        // the screen.
        assertTrue(AppTestSupport.server().store().posts.stream().noneMatch(p -> p.postId == 7));
    }

    @Test
    public void aPostUnderReviewCannotBeCommented() {
        // Taps the comment area of the pending post rather than the refused one.
        CircleScreens.row(travelFriends, CircleScreens.postRow(travelFriends, "北京胡同徒步招募"), R.id.ll_comment).performClick();
        assertEquals("该帖子暂未通过审核,不能评论哟", AppTestSupport.toast());
        // The toast alone is not enough: the post details screen must also not be started.
        assertFalse(AppTestSupport.started(CirclePostDetailsActivity.class));
    }

    /** The load-more footer's view of that tag ("loading", "end", "fail") while it shows, or null. */
    private View footer(String tag) {
        // The load-more footer is the adapter's last item, so its holder is at itemCount - 1; the
        // holder is null if that row is not laid out.
        RecyclerView.ViewHolder holder = travelFriends.findViewHolderForAdapterPosition(travelFriends.getAdapter().getItemCount() - 1);
        View view = holder == null ? null : holder.itemView.findViewWithTag(tag);
        // Only a visible view counts, so a footer that holds a hidden fail or loading view reports
        // null for that tag.
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }

    @Test
    public void aPageThatFailsToLoadMoreLoadsWhenTheFailViewIsTapped() {
        // Waits for the first rows to be shown before the store grows, so the later refresh is
        // what brings in the extra posts.
        assertTrue(CircleScreens.waitForRows(travelFriends, 2));
        // 15 more of my travel-friend posts (user 3, circle 2): 17, a page of 15 and one of 2
        Store store = AppTestSupport.server().store();
        long mine;
        // Adds the posts and counts them while holding the store's lock, so the count `mine`
        // matches the list the server will page through.
        synchronized (store) {
            for (int i = 1; i <= 15; i++) {
                Records.Post post = new Records.Post();
                post.postId = 1000 + i;
                post.circleId = 2;
                post.userId = 3;
                post.title = "驴友帖" + i;
                post.postDate = new Date();
                store.posts.add(post);
            }
            mine = store.posts.stream().filter(p -> p.userId == 3 && p.circleId == 2).count();
        }
        // pulled to refresh: the first page
        CircleScreens.page(posts, BaseListFragment.class, 43).onRefresh();
        BaseQuickAdapter adapter = (BaseQuickAdapter) travelFriends.getAdapter();
        assertTrue(AppTestSupport.waitFor(() -> adapter.getData().size() == 15, 10_000));

        // offline at the end of the list: load-more fails and says so
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline when the next page is requested.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Scrolling to the last row brings the footer into view, which starts the load-more
        // request.
        travelFriends.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(AppTestSupport.waitFor(() -> footer("fail") != null, 10_000));
        assertEquals("加载失败，请点我重试", ((TextView) footer("fail")).getText().toString());
        // The fail view replaces the loading view, so both must not be visible together.
        assertNull(footer("loading"));

        // online, but the server refuses page 2 once: it fails again
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Reads the server's private routes map so the real handler can be put back later.
        Map<String, Object> routes = ReflectionHelpers.getField(AppTestSupport.server(), "routes");
        Object myPosts = routes.get("api/Post/getMyPost");
        // The replacement handler refuses every call to this route, so the retry fails even though
        // the network is back.
        AppTestSupport.server().route("api/Post/getMyPost", call -> Reply.fail("服务器繁忙"));
        try {
            footer("fail").performClick();
            assertTrue(CircleScreens.waitForToast("服务器繁忙"));
            assertTrue(AppTestSupport.waitFor(() -> footer("fail") != null, 10_000));
        } finally {
            // The route is restored in finally, so the real handler is back even if a step in the
            // try block fails.
            routes.put("api/Post/getMyPost", myPosts);
        }

        // tapped again, page 2 loads: no page skipped
        footer("fail").performClick();
        // The data reaching `mine` (15 + 2 = 17) shows that page 2 was loaded after the two
        // failures and not skipped.
        assertTrue(AppTestSupport.waitFor(() -> adapter.getData().size() == mine, 10_000));
    }
}
