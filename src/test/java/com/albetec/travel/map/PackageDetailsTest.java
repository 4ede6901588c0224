/*
 * Opens TravelPackageDetailsActivity for a guide package and checks its content, the screens it
 * leads to, and the checks that refuse an action. open() builds the activity from an intent
 * carrying the package id, and shown() polls until the title matches. That is how the tests know
 * the server's details have arrived before they click anything. Actions that ask the server first
 * are awaited with waitFor, while those decided on the device are asserted at once. The login made
 * before a screen is opened decides which user acts, and the last test holds the server store's
 * lock to delay the details answer.
 */
package com.albetec.travel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.IWantToScoreActivity;
import com.albetec.travel.activity.MoreMustActivity;
import com.albetec.travel.activity.ScenicSpotGuideActivity;
import com.albetec.travel.activity.ShareActivity;
import com.albetec.travel.activity.ShoppingCartActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.broadcast.BroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 19: guide package details, its scenic guide and must-see lists; the actions that lead on. */
@RunWith(RobolectricTestRunner.class)
public class PackageDetailsTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    // as the scenic area's list, the search and the Discover tab open it
    private static TravelPackageDetailsActivity open(long packageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelPackageDetailsActivity.class);
        // An id of zero or less leaves M_ID out, which is how open(0) shows the screen with no id
        // at all.
        if (packageId > 0) {
            intent.putExtra("M_ID", packageId);
        }
        return Robolectric.buildActivity(TravelPackageDetailsActivity.class, intent).setup().get();
    }

    /**
     * Opens the package and blocks until the title shows the expected name, failing the test if it
     * does not within ten seconds.
     */
    private static TravelPackageDetailsActivity shown(long packageId, String name) {
        TravelPackageDetailsActivity details = open(packageId);
        assertTrue(AppTestSupport.waitFor(() -> name.equals(AppTestSupport.text(details, R.id.text_package_title)), 10_000));
        return details;
    }

    @Test
    public void packageDetailsWithItsGuideMustSeesFollowAndTheWaysOn() {
        AppTestSupport.logIn("13800000003", "123456");
        TravelPackageDetailsActivity details = shown(2, "西湖深度游");
        assertEquals("小西", AppTestSupport.text(details, R.id.text_author));
        assertEquals("2个", AppTestSupport.text(details, R.id.text_view_spot_count));
        assertEquals("未购买", AppTestSupport.text(details, R.id.text_buy));
        // The first image-row item of child 0 is 花港观鱼, and child 2 is GONE for this package.
        LinearLayout musts = details.findViewById(R.id.have_to_container);
        View mustPlay = musts.getChildAt(0);
        assertEquals("花港观鱼", AppTestSupport.text(((LinearLayout) mustPlay.findViewById(R.id.ll_img)).getChildAt(0), R.id.tv_must_name));
        assertEquals(View.GONE, musts.getChildAt(2).getVisibility());

        // more must-plays
        mustPlay.findViewById(R.id.tv_top_more).performClick();
        MoreMustActivity more = AppTestSupport.next(details, MoreMustActivity.class);
        // The more screen's list is the BaseListFragment with PAGE_TYPE 2, and its first row is
        // awaited while its data loads from the server.
        RecyclerView list = Screens.list(more, 2);
        assertTrue(AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && "花港观鱼".equals(AppTestSupport.text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name)), 10_000));

        // the scenic area's guide
        details.findViewById(R.id.ll_spot_guide).performClick();
        ScenicSpotGuideActivity guide = AppTestSupport.next(details, ScenicSpotGuideActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> "沿苏堤、白堤步行最佳。".equals(AppTestSupport.text(guide, R.id.tv_scenic_summary)), 10_000));
        assertEquals("地铁1号线龙翔桥站步行可达。", AppTestSupport.text(guide, R.id.tv_traffic));
        // The extra traffic text starts GONE, and one click on the open-close row makes it
        // VISIBLE.
        assertEquals(View.GONE, guide.findViewById(R.id.ll_traffic_more).getVisibility());
        guide.findViewById(R.id.ll_traffic_open_close).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_traffic_more).getVisibility());

        // follow
        String followers = AppTestSupport.text(details, R.id.text_care_count);
        details.findViewById(R.id.btn_click_care).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "已关注".equals(AppTestSupport.text(details, R.id.btn_click_care)), 10_000));
        // The count reads like "5次": the suffix is stripped and the number parsed and incremented,
        // so "5次" is expected to become "6次" after following.
        assertEquals((Integer.parseInt(followers.replace("次", "")) + 1) + "次", AppTestSupport.text(details, R.id.text_care_count));

        // score, chat with the author, share and buy lead to their own screens
        details.findViewById(R.id.btn_my_score).performClick();
        // Scoring is checked with the server before anything starts. The test therefore polls
        // peekNextStartedActivity, which leaves the intent in place, and only then takes it with
        // getNextStartedActivity.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null, 10_000));
        Intent score = shadowOf(details).getNextStartedActivity();
        assertEquals(IWantToScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals(3, score.getIntExtra("SCORE_TYPE", 0));
        // Chat and share start without waiting, so their intents are read straight away. The chat
        // intent carries its target as a targetId query parameter on its data URI.
        details.findViewById(R.id.ll_chat_author).performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
        details.findViewById(R.id.ll_more).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.ll_immediately_buy).performClick();
        // Buying also waits on the server, then leads to ShoppingCartActivity with M_TYPE 2 and a
        // serializable list whose first id is package 2.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null, 10_000));
        Intent buy = shadowOf(details).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(2, buy.getIntExtra("M_TYPE", 0));
        assertEquals(2L, (long) ((List<Long>) buy.getSerializableExtra("M_GUIDE_PACKAGES")).get(0));
    }

    @Test
    public void theChecksOfThePackageDetails() {
        // no id, an unknown id
        assertTrue(open(0).isFinishing());
        // open(0) finishes the activity during setup, so its toast is already there without
        // waiting; the unknown id 99 needs the server's answer and is polled.
        assertEquals("导游包Id不能为空", AppTestSupport.toast());
        open(99);
        assertTrue(AppTestSupport.waitFor(() -> "导游包不存在".equals(AppTestSupport.toast()), 10_000));

        // not logged in: following and chatting ask for login
        TravelPackageDetailsActivity anonymous = shown(2, "西湖深度游");
        anonymous.findViewById(R.id.btn_click_care).performClick();
        assertEquals("需要登录才能操作，是否前往登录？", AppTestSupport.confirmText());
        // The follow prompt is dismissed before the next click, leaving the chat prompt as the
        // open dialog.
        ShadowDialog.getLatestDialog().dismiss();
        anonymous.findViewById(R.id.ll_chat_author).performClick();
        assertEquals("需要登录才能联系作者哦，是否前往登录？", AppTestSupport.confirmText());
        // Neither refusal starts an activity.
        assertNull(shadowOf(anonymous).getNextStartedActivity());

        // the author: no chat with oneself, no buying or scoring one's own package
        AppTestSupport.logIn("13800000001", "123456");
        // Package 1 has user 1 as its author, so the same three actions are refused. Chat is
        // refused at once by a toast, while buying and scoring are refused after the server's
        // answer.
        TravelPackageDetailsActivity own = shown(1, "西湖经典导览");
        own.findViewById(R.id.ll_chat_author).performClick();
        assertEquals("你就是作者哦", AppTestSupport.toast());
        own.findViewById(R.id.ll_immediately_buy).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "不能购买自己制作的导游包".equals(AppTestSupport.toast()), 10_000));
        own.findViewById(R.id.btn_my_score).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "不能给自己的导游包评分".equals(AppTestSupport.toast()), 10_000));

        // a charged package not bought is not downloaded
        AppTestSupport.logIn("13800000003", "123456");
        // Logged in as user 3 again, the download of a charged package that user has not bought is
        // refused and nothing is started.
        TravelPackageDetailsActivity unbought = shown(2, "西湖深度游");
        unbought.findViewById(R.id.ll_immediately_download).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "请先购买该导游包".equals(AppTestSupport.toast()), 10_000));
        assertNull(shadowOf(unbought).getNextStartedActivity());
    }

    @Test
    public void downloadStateChangeWhileTheDetailsLoadLeavesThemToShow() {
        // Declared outside the synchronized block so the lambda after it can read the activity; it
        // is assigned once, so it stays effectively final.
        TravelPackageDetailsActivity details;
        // the server is slow to answer: another package's download ends before the details arrive
        synchronized (AppTestSupport.server().store()) {
            // Holding the store's monitor keeps the server from answering the details request. The
            // download-state signal and the main looper idle therefore both run before the details
            // arrive.
            details = open(2);
            BroadcastManager.getInstance(details).sendSignal("SELF_GUIDE_UPDATE_DOWNLOAD_STATE_TRAVEL");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released the details must still show, so the signal received while
        // loading has not stopped them.
        assertTrue(AppTestSupport.waitFor(() -> "西湖深度游".equals(AppTestSupport.text(details, R.id.text_package_title)), 10_000));
    }
}
