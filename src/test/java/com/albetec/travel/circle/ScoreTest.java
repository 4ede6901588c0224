/*
 * Drives the circle screen's score entry under Robolectric, with the music service bound before
 * each test. The first test logs in, opens the travel-friends circle and tries to submit with no
 * rating, which is refused. It then submits a rating of 4 with a comment and waits until that
 * comment appears in the circle's own-score text. The second test logs in with another account and
 * expects a toast, with no score screen started.
 */
package com.albetec.travel.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CircleFirstActivity;
import com.albetec.travel.activity.IWantToScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: score a circle from its header once api/Grade/haveGrade allows it. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    @Before
    public void setUp() {
        AppTestSupport.bindMusicService();
    }

    @Test
    public void scoreTheTravelFriendsCircle() {
        AppTestSupport.logIn("13800000002", "123456");
        CircleFirstActivity circle = CircleScreens.openTravelFriendsCircle();
        circle.findViewById(R.id.ll_i_want_score).performClick();
        // The score screen starts asynchronously, so the test polls up to ten seconds for its
        // start intent before taking the activity.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isStarting(circle, IWantToScoreActivity.class), 10_000));
        IWantToScoreActivity score = AppTestSupport.next(circle, IWantToScoreActivity.class);

        score.findViewById(R.id.btn_submit_score).performClick();
        // A submit with no rating set is refused with a toast asking for a rating, before anything
        // else is checked.
        assertEquals("请选择评分", AppTestSupport.toast());
        ((RatingBar) score.findViewById(R.id.rb_score)).setRating(4);
        EditText comment = score.findViewById(R.id.edit_score_content);
        comment.setText("周末约伴很方便");
        // an emoji pasted before the comment goes, and the comment stays
        comment.getText().insert(0, "\uD83D\uDE00");
        // Inserting the emoji at position 0 still leaves exactly the typed comment, so the field
        // drops such characters as they arrive.
        assertEquals("周末约伴很方便", comment.getText().toString());
        score.findViewById(R.id.btn_submit_score).performClick();
        assertTrue(AppTestSupport.waitFor(score::isFinishing, 10_000));
        assertEquals("评分成功", AppTestSupport.toast());

        // Hands the score screen's result back to the circle screen; the own-score text is polled
        // afterwards rather than read at once.
        AppTestSupport.returnResult(score, circle);
        TextView mine = circle.findViewById(R.id.tv_content_my_score);
        assertTrue(AppTestSupport.waitFor(() -> mine.getText().toString().startsWith("周末约伴很方便"), 10_000));
    }

    @Test
    public void aSecondScoreIsRefused() {
        AppTestSupport.logIn("13800000003", "123456");
        CircleFirstActivity circle = CircleScreens.openTravelFriendsCircle();
        circle.findViewById(R.id.ll_i_want_score).performClick();
        assertTrue(CircleScreens.waitForToast("您已经评过分了"));
        // The refusal is only a toast on the circle screen: no score activity may have been
        // started at all.
        assertFalse(AppTestSupport.started(IWantToScoreActivity.class));
    }
}
