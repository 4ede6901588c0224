/*
 * Tests the automatic guide on package 1, whose introduction plays first. With the switch on, each
 * location fix inside an attraction's area adds that attraction to the play list behind the
 * introduction, and playback then moves through the list in order. An attraction already heard is
 * not played again until its stored trigger date lies a day back. The second test shows that
 * nothing is added while the switch is off, or while the server's store lacks param config 6. Each
 * test reports positions through GuideTestSupport.moveTo and reads results through the media
 * controller and the play list.
 */
package com.albetec.travel.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.local.LTrigger;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import server.Store;

/** Job 10: the auto guide plays the attraction whose area the visitor walks into, once a day. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class})
public class AutoGuideTest {

    // 断桥残雪 of the package 西湖经典导览
    private static final double BRIDGE_LAT = 30.25901;
    // A fix inside 断桥残雪's area, used again later in the test to check that a repeat visit adds
    // nothing.
    private static final double BRIDGE_LNG = 120.15128;

    @Before
    public void setUp() {
        // Reaches the test server before any screen is built, since startMain registers audio at
        // its URL and the tests edit its store.
        AppTestSupport.server();
    }

    @Test
    public void walkingIntoAnAttractionsAreaPlaysItAfterTheIntroductionOnceADay() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 1L);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "西湖经典导览"), 10_000));
        // Switched on only once the introduction plays, so the attraction is seen to queue behind
        // it rather than replace it.
        switchAutoGuide(home);

        GuideTestSupport.moveTo(BRIDGE_LAT, BRIDGE_LNG);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playList(main).equals(
                Arrays.asList("西湖经典导览", "断桥残雪")), 10_000));
        // on to 白堤 and 三潭印月 and back: they join the list after 断桥残雪
        GuideTestSupport.moveTo(30.2562, 120.1469);
        // moveTo waits until the app holds each fix, so 白堤 is reported before 三潭印月 and the list
        // keeps that order.
        GuideTestSupport.moveTo(30.2391, 120.1462);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playList(main).equals(
                Arrays.asList("西湖经典导览", "断桥残雪", "白堤", "三潭印月")), 10_000));
        // Coming back to 断桥残雪 while it is still queued adds no second copy: the list checked below
        // holds three items.
        GuideTestSupport.moveTo(BRIDGE_LAT, BRIDGE_LNG);

        // each item that ends hands on to the next in the list
        AppTestSupport.pass(GuideTestSupport.AUDIO_MS);
        // Passing AUDIO_MS (120 000 ms) lets the introduction finish. Finished items leave the
        // list, so 断桥残雪 now heads it.
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "断桥残雪"), 10_000));
        assertEquals(Arrays.asList("断桥残雪", "白堤", "三潭印月"), GuideTestSupport.playList(main));
        AppTestSupport.pass(GuideTestSupport.AUDIO_MS);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "白堤"), 10_000));
        AppTestSupport.pass(GuideTestSupport.AUDIO_MS);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "三潭印月"), 10_000));

        // once heard, staying in 断桥残雪's area doesn't play it again that day
        AppTestSupport.pass(GuideTestSupport.AUDIO_MS + 30_000);
        // The location still lies at the bridge, yet 30 000 ms after the last item ends nothing
        // plays and the list is empty.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, GuideTestSupport.state(main));
        assertTrue(GuideTestSupport.playList(main).isEmpty());

        // the next day it does
        LTrigger trigger = SugarRecord.findById(LTrigger.class, 1L);
        // Moves the stored date back 24 × 3600 × 1000 = 86 400 000 ms, one day, so trigger record
        // 1 looks as if it fired yesterday.
        trigger.setTriggerDate(new Date(trigger.getTriggerDate().getTime() - 24 * 3600 * 1000L));
        SugarRecord.save(trigger);
        AppTestSupport.pass(10_000);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "断桥残雪"), 10_000));
    }

    @Test
    public void autoGuideOffOrItsRangeNotConfiguredPlaysNothing() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 1L);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "西湖经典导览"), 10_000));

        // switched off: nothing joins the list
        GuideTestSupport.moveTo(BRIDGE_LAT, BRIDGE_LNG);
        AppTestSupport.pass(20_000);
        assertEquals(Collections.singletonList("西湖经典导览"), GuideTestSupport.playList(main));

        // switched on while the server has no triggering range: still nothing, until it has one
        Store store = AppTestSupport.server().store();
        Store.ParamConfig range = store.paramConfig(6);
        // Removes the range the auto guide needs from the server's store, for the duration of the
        // try only.
        store.paramConfigs.remove(range);
        try {
            switchAutoGuide(home);
            AppTestSupport.pass(20_000);
            assertEquals(Collections.singletonList("西湖经典导览"), GuideTestSupport.playList(main));
        } finally {
            // Restored in finally, so the store is back to its seeded form even if the assertion
            // above fails.
            store.paramConfigs.add(range);
        }
        AppTestSupport.pass(10_000);
        // Within the 10 000 ms passed plus the wait, the app reads the restored range again and
        // queues 断桥残雪, whose fix is still current.
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playList(main).equals(
                Arrays.asList("西湖经典导览", "断桥残雪")), 10_000));
    }

    // the more popup's "auto guide" switch
    private static void switchAutoGuide(HomeFragment home) {
        GuideTestSupport.morePopup(home);
        home.autoSwitch.performClick();
        // A click toggles the switch, so a second call in the same test would turn it off and fail
        // this assertion.
        assertTrue(home.autoSwitch.isChecked());
    }
}
