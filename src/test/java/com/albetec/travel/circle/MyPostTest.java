package com.albetec.travel.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CirclePostDetailsActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MyPostActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 33: my posts by circle type with their review state; delete one. */
@RunWith(RobolectricTestRunner.class)
public class MyPostTest {

    private MyPostActivity posts;
    private RecyclerView travelFriends;

    @Before
    public void setUp() {
        AppTestSupport.logIn("13800000003", "123456");
        AppTestSupport.bindMusicService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CircleScreens.circlesTab(main).findViewById(R.id.ll_circle_my_post).performClick();
        posts = AppTestSupport.next(main, MyPostActivity.class);
        ((TabLayout) posts.findViewById(R.id.tabLayout)).getTabAt(1).select();
        travelFriends = CircleScreens.list(CircleScreens.page(posts, BaseListFragment.class, 43));
    }

    /**
     * The review-state text of a post's row, or null if no row shows that title within the wait.
     */
    private String state(String title) {
        int row = CircleScreens.postRow(travelFriends, title);
        return row < 0 ? null : ((TextView) CircleScreens.row(travelFriends, row, R.id.tv_check_state)).getText().toString();
    }

    @Test
    public void travelFriendPostsShowTheirReviewStateAndARefusedOneIsDeleted() {
        assertEquals("等待审核", state("北京胡同徒步招募"));
        assertEquals("审核未通过", state("低价转让门票"));

        CircleScreens.row(travelFriends, CircleScreens.postRow(travelFriends, "低价转让门票"), R.id.tv_delete).performClick();
        AppTestSupport.dialog(ConfirmDialog.class).findViewById(R.id.submit).performClick();
        assertTrue(CircleScreens.waitForToast("删除成功"));
        // Waits for the list to drop the refused post, then checks that the server store holds no
        // post with id 7.
        assertTrue(AppTestSupport.waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter) travelFriends.getAdapter())
                .getData().stream().noneMatch(p -> "低价转让门票".equals(((com.albetec.travel.model.PostResponse) p).getTitle())), 10_000));
        assertTrue(AppTestSupport.server().store().posts.stream().noneMatch(p -> p.postId == 7));
    }

    @Test
    public void aPostUnderReviewCannotBeCommented() {
        CircleScreens.row(travelFriends, CircleScreens.postRow(travelFriends, "北京胡同徒步招募"), R.id.ll_comment).performClick();
        // The toast is read straight after the click with no wait, and no details screen may have
        // been started.
        assertEquals("该帖子暂未通过审核,不能评论哟", AppTestSupport.toast());
        assertFalse(AppTestSupport.started(CirclePostDetailsActivity.class));
    }
}
