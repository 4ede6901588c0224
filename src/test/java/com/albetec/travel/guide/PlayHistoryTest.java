/*
 * Tests a guide package's play history screen. The screen counts unvisited and visited
 * attractions. While the screen stays open, hearing an attraction to its end moves it to visited,
 * and a visited row opens that attraction's details player. Opening history without a package
 * shows a toast and closes the screen.
 */
package com.albetec.travel.guide;

import static com.albetec.travel.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.PlayHistoryActivity;
import com.albetec.travel.activity.ViewSpotDetailsActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.AttractionsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 13: the play history of a guide package: attractions heard and not yet heard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class})
public class PlayHistoryTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void attractionHeardToTheEndMovesToVisited() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 1L);

        // The play history entry sits in the more pop-up of the home map.
        GuideTestSupport.morePopup(home).findViewById(R.id.ll_play_history).performClick();
        PlayHistoryActivity history = AppTestSupport.next(main, PlayHistoryActivity.class);
        // The package has five attractions, all unvisited at first, so the counts read 5 and 0.
        assertTrue(AppTestSupport.waitFor(() -> "未去过景点:5个".equals(text(history, R.id.tv_never_been_to_num)), 10_000));
        assertEquals("已去过景点:0个", text(history, R.id.tv_been_num));

        // 断桥残雪 heard to its end; the open history follows
        GuideTestSupport.tapMarker(home, object -> object instanceof AttractionsResponse
                && "断桥残雪".equals(((AttractionsResponse) object).getName()));
        // The marker tap starts the attraction's audio, which must be playing before the clock is
        // advanced.
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "断桥残雪"), 10_000));
        // The clock moves past the audio's length plus one second of slack, so playback reaches
        // its end.
        AppTestSupport.pass(GuideTestSupport.AUDIO_MS + 1_000);
        // The history screen stayed open and must update itself within five seconds, without being
        // reopened.
        assertTrue(AppTestSupport.waitFor(() -> "已去过景点:1个".equals(text(history, R.id.tv_been_num)), 5_000));
        assertEquals("未去过景点:4个", text(history, R.id.tv_never_been_to_num));
        LinearLayout visited = history.findViewById(R.id.ll_already_visited);
        assertEquals("断桥残雪", ((TextView) visited.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // a row opens the attraction's own player
        visited.getChildAt(0).performClick();
        // The row click records a started intent on the history activity, and
        // getNextStartedActivity takes it.
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(ViewSpotDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1L, details.getLongExtra("M_ID", 0));
        assertTrue(details.getBooleanExtra("isSearch", false));
    }

    @Test
    public void historyWithoutAPackageSaysSoAndCloses() {
        // An empty intent carries no package, and the screen must toast and finish during setup.
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class, new Intent()).setup().get();
        assertTrue(AppTestSupport.toasts().contains("没有获得当前导游包数据"));
        assertTrue(history.isFinishing());
    }
}
