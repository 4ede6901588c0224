/*
 * Opens ScenicSpotActivity for a scenic area and checks its marks, follow, score and guide-package
 * list, both on screen and in the server's Store. open() passes the area id as M_ID, and stars()
 * counts the lit star images so a score can be compared as a number. The first test acts as
 * logged-in user 1 and reads the store under its lock after the clicks have shown their results.
 * The second covers the refusals for no login, a repeat score and an unknown id. Server-backed
 * changes are awaited with waitFor before the next step.
 */
package com.albetec.travel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.IWantToScoreActivity;
import com.albetec.travel.activity.ScenicSpotActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** Job 18: scenic area details - want to go, been, follow, score and its guide packages. */
@RunWith(RobolectricTestRunner.class)
public class ScenicSpotTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    // as the search, the Discover lists and the city details open it
    private static ScenicSpotActivity open(long scenicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenicSpotActivity.class).putExtra("M_ID", scenicId);
        return Robolectric.buildActivity(ScenicSpotActivity.class, intent).setup().get();
    }

    /**
     * Counts the children of ll_star_score whose drawable was created from btn_star_big_on, and
     * any other star drawable adds zero. Five lit stars give 5, and after a score of 3 the count
     * should be 3.
     */
    private static int stars(ScenicSpotActivity scenic) {
        LinearLayout stars = scenic.findViewById(R.id.ll_star_score);
        int on = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            on += shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId()
                    == android.R.drawable.btn_star_big_on ? 1 : 0;
        }
        return on;
    }

    @Test
    public void aScenicAreaIsMarkedFollowedScoredAndListsItsGuidePackages() {
        AppTestSupport.logIn("13800000001", "123456");
        ScenicSpotActivity scenic = open(1);
        assertTrue(AppTestSupport.waitFor(() -> "西湖".equals(AppTestSupport.text(scenic, R.id.tv_scenic_name_cn)), 10_000));
        assertEquals("West Lake", AppTestSupport.text(scenic, R.id.tv_scenic_name_en));
        assertEquals("0人想去", AppTestSupport.text(scenic, R.id.tv_want_go_people));
        assertEquals("1人去过", AppTestSupport.text(scenic, R.id.tv_been_num));
        // Area 1 starts with five lit stars, no want-to-go marks and one visit.
        assertEquals(5, stars(scenic));

        // its guide packages, and one of them
        RecyclerView packages = scenic.findViewById(R.id.recycler_view);
        // The adapter holds four rows, and the package 西湖深度游 sits at position 2.
        assertEquals(2 + 2, packages.getAdapter().getItemCount());
        // Scrolling lays row 2 out, so its view holder exists before it is read and clicked.
        packages.scrollToPosition(2);
        assertTrue(AppTestSupport.waitFor(() -> packages.findViewHolderForAdapterPosition(2) != null, 5_000));
        assertEquals("西湖深度游", AppTestSupport.text(packages.findViewHolderForAdapterPosition(2).itemView, R.id.tv_guide_package_name));
        packages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_content).performClick();
        assertEquals(2L, AppTestSupport.next(scenic, TravelPackageDetailsActivity.class).getIntent().getLongExtra("M_ID", 0));
        // img_want_go is found through the activity's views after the list has been scrolled, so
        // the test scrolls back to the top and waits until it is found again.
        packages.scrollToPosition(0);
        assertTrue(AppTestSupport.waitFor(() -> scenic.findViewById(R.id.img_want_go) != null, 5_000));

        // want to go, and no longer; been; follow
        Store store = AppTestSupport.server().store();
        // Each mark goes to the server, so each count is polled. Want-to-go rises to 1 and back to
        // 0, and been rises from 1 to 2.
        scenic.findViewById(R.id.img_want_go).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "1人想去".equals(AppTestSupport.text(scenic, R.id.tv_want_go_people)), 10_000));
        scenic.findViewById(R.id.img_want_go).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "0人想去".equals(AppTestSupport.text(scenic, R.id.tv_want_go_people)), 10_000));
        scenic.findViewById(R.id.img_been).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "2人去过".equals(AppTestSupport.text(scenic, R.id.tv_been_num)), 10_000));
        scenic.findViewById(R.id.btn_click_care).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "已关注".equals(AppTestSupport.text(scenic, R.id.btn_click_care)), 10_000));
        // The store is read under its monitor, the same lock the tests take whenever they touch
        // it. After the toggle there is one type-2 record for user 1 at area 1, and no type-1
        // record is left for user 1.
        synchronized (store) {
            assertTrue(store.finds(1, 1, 1));
            assertEquals(1, store.travelAchievements.stream().filter(a -> a.userId == 1 && a.scenicId == 1 && a.type == 2).count());
            assertEquals(0, store.travelAchievements.stream().filter(a -> a.userId == 1 && a.type == 1).count());
        }

        // score it: the details come back with the new score
        scenic.findViewById(R.id.btn_my_score).performClick();
        // The score screen starts only after a server check, hence the poll before taking it.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(scenic).peekNextStartedActivity() != null, 10_000));
        IWantToScoreActivity score = AppTestSupport.next(scenic, IWantToScoreActivity.class);
        ((RatingBar) score.findViewById(R.id.rb_score)).setRating(3);
        score.findViewById(R.id.btn_submit_score).performClick();
        // Submitting finishes the score screen, and returnResult then hands its result back to the
        // scenic screen, which is expected to show three lit stars.
        assertTrue(AppTestSupport.waitFor(score::isFinishing, 10_000));
        AppTestSupport.returnResult(score, scenic);
        assertTrue(AppTestSupport.waitFor(() -> stars(scenic) == 3, 10_000));
    }

    @Test
    public void marksNeedLoginAScoreIsGivenOnceAndAMissingAreaIsReported() {
        ScenicSpotActivity scenic = open(1);
        assertTrue(AppTestSupport.waitFor(() -> "西湖".equals(AppTestSupport.text(scenic, R.id.tv_scenic_name_cn)), 10_000));
        scenic.findViewById(R.id.img_want_go).performClick();
        // Without login, want-to-go asks at once, while scoring asks only after its server round
        // trip, which is why only the second is polled.
        assertEquals("需要登录才能操作，是否前往登录？", AppTestSupport.confirmText());
        ShadowDialog.getLatestDialog().dismiss();
        scenic.findViewById(R.id.btn_my_score).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "需要登录才能操作，是否前往登录？".equals(AppTestSupport.confirmText()), 10_000));

        // user 3 has scored the Forbidden City already
        AppTestSupport.logIn("13800000003", "123456");
        ScenicSpotActivity scored = open(3);
        assertTrue(AppTestSupport.waitFor(() -> "故宫".equals(AppTestSupport.text(scored, R.id.tv_scenic_name_cn)), 10_000));
        scored.findViewById(R.id.btn_my_score).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "您已经评过分了".equals(AppTestSupport.toast()), 10_000));
        // No score screen is started for a user who has already scored this area.
        assertFalse(shadowOf(scored).getNextStartedActivity() != null);

        // Id 99 names no area, and the server's answer is reported by a toast.
        open(99);
        assertTrue(AppTestSupport.waitFor(() -> "该景区不存在".equals(AppTestSupport.toast()), 10_000));
    }
}
