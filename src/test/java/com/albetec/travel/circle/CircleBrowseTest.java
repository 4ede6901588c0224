/*
 * Drives the circle screens from start to finish under Robolectric against the test server. The
 * main test opens a circle from the main screen's Circles tab and checks its first post, then
 * praises that post, follows and praises the circle, and reads the latest and all scores of the
 * user's own circle. Two more tests check that an unknown circle id closes the screen with a toast
 * and that a long circle summary is cut short. Each check on loaded data polls with a ten-second
 * limit, since the screens fill in after they are created.
 */
package com.albetec.travel.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.AllScoreActivity;
import com.albetec.travel.activity.CircleFirstActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.model.PostResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 30: browse a circle from the Circles tab, its all and essence posts, follow, praise, scores. */
@RunWith(RobolectricTestRunner.class)
public class CircleBrowseTest {

    @Before
    public void setUp() {
        // Each test starts logged in as the same account, with the music service bound, before any
        // activity is built.
        AppTestSupport.logIn("13800000001", "123456");
        AppTestSupport.bindMusicService();
    }

    @Test
    public void browseTravelFriendsCirclePraiseFollowThenOwnCircleScores() {
        // A fresh main screen is built and set up so that its Circles tab fragment exists and has
        // a view to click in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = CircleScreens.circlesTab(main);
        tab.findViewById(R.id.ll_circle_lvyou).performClick();
        // next takes the activity the click asked to start. The circle's name is then awaited
        // because its details arrive after creation.
        CircleFirstActivity circle = AppTestSupport.next(main, CircleFirstActivity.class);

        TextView name = circle.findViewById(R.id.tv_circle_name);
        assertTrue(AppTestSupport.waitFor(() -> "驴友圈".contentEquals(name.getText()), 10_000));
        List<BaseListFragment> pages = CircleScreens.fragments(circle, BaseListFragment.class);
        RecyclerView all = CircleScreens.list(pages.get(0));
        assertTrue(CircleScreens.waitForRows(all, 1));
        // The expected title comes from the adapter's own data item rather than a fixed string, so
        // the row check holds for whatever post the server lists first.
        PostResponse first = (PostResponse) ((BaseQuickAdapter) all.getAdapter()).getItem(0);
        assertEquals(first.getTitle(), ((TextView) CircleScreens.row(all, 0, R.id.tv_title)).getText().toString());

        // praise the first post of the list
        int praised = first.getPraiseNumber();
        // The count is read before the click, and the row must then show exactly one more, e.g. 4
        // becomes 5.
        CircleScreens.row(all, 0, R.id.ll_praise).performClick();
        assertTrue(AppTestSupport.waitFor(() -> String.valueOf(praised + 1)
                .contentEquals(((TextView) CircleScreens.row(all, 0, R.id.tv_praise_num)).getText()), 10_000));

        // follow the circle and praise it in the header
        Button care = circle.findViewById(R.id.btn_click_care);
        // Following changes the button's text rather than opening a screen, so the test waits on
        // that text.
        care.performClick();
        assertTrue(AppTestSupport.waitFor(() -> "已关注".contentEquals(care.getText()), 10_000));
        TextView circlePraise = circle.findViewById(R.id.tv_praise_num);
        // The header's praise count is parsed from its current text, so a non-numeric text here
        // would throw NumberFormatException.
        int circlePraised = Integer.parseInt(circlePraise.getText().toString());
        circle.findViewById(R.id.ll_praise).performClick();
        assertTrue(AppTestSupport.waitFor(() -> String.valueOf(circlePraised + 1).contentEquals(circlePraise.getText()), 10_000));

        // own circle: its latest score, then all scores
        circle.finish();
        // The first circle is finished before the own circle is opened through the same tab view
        // kept from the start.
        tab.findViewById(R.id.ll_circle_my).performClick();
        CircleFirstActivity mine = AppTestSupport.next(main, CircleFirstActivity.class);
        TextView scoreBy = mine.findViewById(R.id.tv_user_score);
        // The own circle shows its latest score with the scorer's name. Waiting on that name
        // proves the score section has loaded before its see-all link is clicked.
        assertTrue(AppTestSupport.waitFor(() -> "小西".contentEquals(scoreBy.getText()), 10_000));
        mine.findViewById(R.id.tv_to_see_all_score).performClick();
        AllScoreActivity scores = AppTestSupport.next(mine, AllScoreActivity.class);
        // The all-scores screen keeps its list in its first BaseListFragment, found the same way
        // as a circle's post pages.
        RecyclerView grades = CircleScreens.list(CircleScreens.fragments(scores, BaseListFragment.class).get(0));
        assertTrue(CircleScreens.waitForRows(grades, 1));
        assertEquals("官方圈子消息很及时。", ((TextView) CircleScreens.row(grades, 0, R.id.tv_content)).getText().toString());
    }

    @Test
    public void aCircleThatDoesNotExistCloses() {
        // The intent is built by hand with relation id 9999, which the test expects to match no
        // circle. The screen must therefore close itself and toast the not-found message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleFirstActivity.class)
                .putExtra("M_TITLE", "").putExtra("CIRCLE_TYPE", 1).putExtra("CIRCLE_RELATION_ID", 9999L);
        CircleFirstActivity circle = Robolectric.buildActivity(CircleFirstActivity.class, intent).setup().get();
        assertTrue(AppTestSupport.waitFor(circle::isFinishing, 10_000));
        assertEquals("圈子不存在", AppTestSupport.toast());
    }

    @Test
    public void aLongCircleSummaryIsShownShortWithALinkToTheWholeText() {
        // The summary is swapped on the stored circle with id 2, the one the travel-friends button
        // opens. It is restored in finally so later tests see the stored text.
        server.Records.Circle travelFriends = AppTestSupport.server().store().circles.stream()
                .filter(c -> c.circleId == 2).findAny().get();
        String before = travelFriends.discription;
        // Ten copies of a ten-character sentence give a 100-character summary. The screen must
        // show its first 85 characters followed by the ellipsis and full-text marker, leaving 15
        // hidden.
        String summary = new String(new char[10]).replace("\0", "结识一起出行的伙伴。");
        travelFriends.discription = summary;
        try {
            CircleFirstActivity circle = CircleScreens.openTravelFriendsCircle();
            TextView shown = circle.findViewById(R.id.tv_circle_summary);
            assertEquals(summary.substring(0, 85) + "...全文", shown.getText().toString());
        } finally {
            travelFriends.discription = before;
        }
    }
}
