/*
 * Drives the start screen in its two paths. With no version name written, the splash gives way to
 * three guide pages with three dots, and a start button hands over to the main screen with its
 * five tabs. With the installed version name stored in the config preferences, the splash moves to
 * the main screen on its own. Each test starts the server and binds the music service first. It
 * then hands the finishing start screen to AppTestSupport.next to obtain the main screen that was
 * started.
 */
package com.albetec.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.StartUpActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.fragment.MessageFragment;
import com.albetec.travel.fragment.MineFragment;
import com.albetec.travel.fragment.QuanZiFragment;
import com.albetec.travel.fragment.SystemFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner gives each test its own application state, so the version name the second
 * test commits is not seen by the first test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * These run before any activity is built, because setup() takes each activity through creation
     * and resume at once.
     */
    @Before
    public void setUp() {
        AppTestSupport.server();
        AppTestSupport.bindMusicService();
    }

    @Test
    public void firstRunShowsGuidePagesThenMainWithItsTabs() {
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        View guide = start.findViewById(R.id.rl_guide);
        // The guide is polled rather than read once, because the splash shows first; the assertion
        // fails if waitFor returns false within its 10_000 limit.
        assertTrue("guide pages after the splash",
                AppTestSupport.waitFor(() -> guide.getVisibility() == View.VISIBLE, 10_000));
        ViewPager pages = start.findViewById(R.id.viewpager);
        // The dot row has one child per guide page, so both counts must be 3.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) start.findViewById(R.id.ll_dot)).getChildCount());

        // The start button must also finish the start screen, which the assertion after next
        // checks.
        start.findViewById(R.id.btn_start).performClick();
        MainActivity main = AppTestSupport.next(start, MainActivity.class);
        assertTrue(start.isFinishing());

        ViewPager tabs = main.findViewById(R.id.main_viewpager);
        assertEquals(5, tabs.getAdapter().getCount());
        // The array order is the tab order: position 0 must be the home page and position 4 the Me
        // page.
        Class<?>[] expected = {HomeFragment.class, MessageFragment.class, QuanZiFragment.class,
                SystemFragment.class, MineFragment.class};
        for (int i = 0; i < expected.length; i++) {
            // The adapter is cast to FragmentPagerAdapter to reach getItem by position.
            Object page = ((android.support.v4.app.FragmentPagerAdapter) tabs.getAdapter()).getItem(i);
            assertEquals(expected[i], page.getClass());
        }
    }

    @Test
    public void laterRunGoesFromSplashStraightToMain() throws Exception {
        // The installed version name is stored under versionname in config, which makes the splash
        // treat this as a later run; commit writes before the activity is built.
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("versionname", version).commit();

        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // On this path the guide must stay GONE, and next confirms the started screen is the main
        // one.
        assertTrue("main after the splash", AppTestSupport.waitFor(start::isFinishing, 10_000));
        assertEquals(View.GONE, start.findViewById(R.id.rl_guide).getVisibility());
        AppTestSupport.next(start, MainActivity.class);
    }
}
