/*
 * Runs the audio guide through the app's media service, with the media session, controller,
 * controls and player shadowed, and drives it from the home screen's markers, play popup and
 * progress bar. Results are read from the main screen's media controller state and its play-list
 * adapter. The first test covers the queue, previous and next, pause and play, seeking and the
 * free minute: past 60 s, an unbought item is dropped from the list, or playback stops with an
 * offer to buy. After an order is paid from the wallet, playback goes on past that minute. The
 * second test covers an attraction with no audio, one whose audio file is gone, and play with an
 * empty list.
 */
package com.albetec.travel.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.ShoppingCartActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.AttractionsResponse;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.model.User;
import com.albetec.travel.net.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.function.Predicate;

import server.Store;

/**
 * Job 9: the audio guide in the media service, driven from the main screen: the play list with
 * previous and next, pause and seek, and the free-listening limit of an unbought package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class})
public class AudioGuideTest {

    // Logged in before each test; its id is used to fill the wallet before the test buys.
    private User user;

    @Before
    public void setUp() {
        user = AppTestSupport.logIn("13800000003", "123456");
    }

    @Test
    public void playListPreviousNextSeekAndTheFreeListeningLimitUntilBought() throws Exception {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);

        // 西湖's package plays its introduction; the auto guide queues 曲院风荷 on the way
        GuideTestSupport.tapMarker(home, scenic("西湖"));
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "西湖深度游"), 10_000));
        GuideTestSupport.morePopup(home);
        home.autoSwitch.performClick();
        // The list grows from one item to two once the moved location is handled; up to 20 seconds
        // are allowed.
        GuideTestSupport.moveTo(30.2530, 120.1360);
        assertTrue(AppTestSupport.waitFor(() -> main.playListAdapter.getData().size() == 2, 20_000));
        assertEquals("曲院风荷", main.playListAdapter.getData().get(1).getTitle());

        // the play popup: next, previous, pause, play and a seek
        home.getView().findViewById(R.id.map_img_play).performClick();
        assertTrue(home.playPopup.isShowing());
        home.playPopup.getContentView().findViewById(R.id.img_next).performClick();
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "曲院风荷"), 10_000));
        assertEquals("曲院风荷", home.songTitleText.getText().toString());
        home.playPopup.getContentView().findViewById(R.id.img_pre).performClick();
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "西湖深度游"), 10_000));
        home.songPlayImage.performClick();
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.state(main) == PlaybackStateCompat.STATE_PAUSED, 5_000));
        home.songPlayImage.performClick();
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.state(main) == PlaybackStateCompat.STATE_PLAYING, 5_000));
        seek(home, 30_000);
        // A seek to 30 s is accepted if the computed position is between 30 and 40 s, leaving room
        // for playback continuing.
        assertTrue(AppTestSupport.waitFor(() -> position(main) >= 30_000 && position(main) < 40_000, 5_000));

        // past the free minute of 曲院风荷, it leaves the list and the introduction plays again
        home.playPopup.getContentView().findViewById(R.id.img_next).performClick();
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "曲院风荷"), 10_000));
        // 61 s is just past the free minute of the unbought item.
        seek(home, 61_000);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playList(main).equals(
                Collections.singletonList("西湖深度游")) && GuideTestSupport.playing(main, "西湖深度游"), 10_000));

        // 花港观鱼 on the map replaces the list; past the free minute it stops and offers to buy
        tapAttraction(home, "花港观鱼");
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "花港观鱼"), 10_000));
        // Tapping an attraction leaves the list with that one item only.
        assertEquals(1, main.playListAdapter.getData().size());
        seek(home, 61_000);
        Dialog offer = awaitBuyOffer(main);
        offer.findViewById(R.id.submit).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(2, buy.getIntExtra("M_TYPE", 0));
        // The buy intent carries M_TYPE 2 and a list holding package id 2.
        assertEquals(Collections.singletonList(2L), buy.getSerializableExtra("M_GUIDE_PACKAGES"));

        // played again, the limit holds
        tapAttraction(home, "花港观鱼");
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "花港观鱼"), 10_000));
        seek(home, 61_000);
        awaitBuyOffer(main);

        // bought (the test pays from the wallet it fills), it plays on past the minute
        AppTestSupport.server().store().setBalance(user.getUserId(), 9.9, 0);
        assertEquals(200, ApiClient.getInstance(RuntimeEnvironment.getApplication()).requestObjectWithParam("api/Order/createOrder",
                "{\"countMonney\":9.9,\"systemMonney\":9.9,\"goldBeanPrice\":0,\"orderParams\":[{\"packageId\":2,\"saleId\":2}]}",
                Object.class).getCode());
        tapAttraction(home, "花港观鱼");
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "花港观鱼"), 10_000));
        // The latest dialog is remembered so the test can tell that no new dialog appears after
        // the seek.
        Dialog before = ShadowDialog.getLatestDialog();
        seek(home, 61_000);
        // The wait's result is not asserted; the playing state and the unchanged dialog are the
        // checks.
        AppTestSupport.waitFor(() -> position(main) > 63_000, 5_000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, GuideTestSupport.state(main));
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    // Marker objects are matched by type and name, so one predicate picks a scenic area's marker.
    private static Predicate<Object> scenic(String name) {
        return object -> object instanceof ScenicResponce && name.equals(((ScenicResponce) object).getName());
    }

    private static void tapAttraction(HomeFragment home, String name) {
        GuideTestSupport.tapMarker(home, object -> object instanceof AttractionsResponse
                && name.equals(((AttractionsResponse) object).getName()));
    }

    private static long position(MainActivity main) {
        PlaybackStateCompat state = main.mediaController.getPlaybackState();
        // The last reported position plus the time elapsed since it was reported, e.g. 30 000
        // reported 2 000 ms ago gives 32 000; -1 when there is no state yet.
        return state == null ? -1 : state.getPosition()
                + (android.os.SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime());
    }

    // the user drags the play popup's progress bar
    private static void seek(HomeFragment home, int ms) {
        // Starting, setting and stopping the tracking touch in that order mimics a drag, so the
        // fragment seeks when the touch stops.
        home.onStartTrackingTouch(home.progressBar);
        home.progressBar.setProgress(ms);
        home.onStopTrackingTouch(home.progressBar);
    }

    private static Dialog awaitBuyOffer(MainActivity main) {
        // The offer is a showing dialog whose content text asks whether to buy the package now.
        assertTrue(AppTestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.content) != null
                    && "您还未购买导游包，是否立即购买？".equals(((TextView) dialog.findViewById(R.id.content)).getText().toString());
        }, 10_000));
        // Along with the offer, playback must be stopped and the play list emptied.
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.state(main) == PlaybackStateCompat.STATE_STOPPED, 5_000));
        assertTrue(main.playListAdapter.getData().isEmpty());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void attractionWithoutAudioOrWithItsAudioGoneAndNothingToPlaySayWhy() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        // 三潭印月's audio is gone from the server
        Store.Attraction attraction = AppTestSupport.server().store().attraction(3);
        String audio = attraction.music;
        attraction.music = "deleted.wav";
        // a device's player can't prepare audio the server doesn't have
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppTestSupport.server().url("deleted.wav")),
                new ShadowMediaPlayer.MediaInfo(0, -1));
        // The changed file name only needs to hold while the package opens; finally puts the old
        // name back even if opening fails.
        try {
            GuideTestSupport.openPackage(main, home, 1L);
        } finally {
            attraction.music = audio;
        }

        tapAttraction(home, "断桥公厕");
        // This attraction has no audio, so the app reports there is nothing it can play.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.toasts().contains("没找到可播放的文件"), 5_000));

        tapAttraction(home, "三潭印月");
        // The missing file is reported with its 404 code, and playback ends stopped.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.toasts().contains("获取音频文件失败，错误code：404"), 10_000));
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.state(main) == PlaybackStateCompat.STATE_STOPPED, 5_000));

        home.getView().findViewById(R.id.map_img_play).performClick();
        home.songPlayImage.performClick();
        // With the list emptied by that failure, pressing play reports there is nothing to play.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.toasts().contains("暂无播放景点"), 5_000));
    }
}
