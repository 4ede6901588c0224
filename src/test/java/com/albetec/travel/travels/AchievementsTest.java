/*
 * Drives the achievements screens as a logged-in user, in two scenarios. The first reads the
 * profile's visited counts as a baseline, adds a visited attraction through a search, checks that
 * the list and the profile counts rise by one, and deletes it again so the counts drop back. It
 * then checks the two tabs of made achievements. The second covers the error paths: an add screen
 * opened with no kind, a search that finds nothing, and a delete of a row the server has already
 * dropped. Server data is changed directly in the shared store, under its lock, to mimic another
 * device.
 */
package com.albetec.travel.travels;

import static com.albetec.travel.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.AchievementMakeActivity;
import com.albetec.travel.activity.AchievementTravelActivity;
import com.albetec.travel.activity.AddAchievementTravelActivity;
import com.albetec.travel.activity.PersonalDataMyActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    /**
     * The user returned by the login in setUp. Its id is sent as the profile's M_ID extra and owns
     * the achievement the second test inserts.
     */
    private User me;

    @Before
    public void setUp() {
        me = AppTestSupport.logIn("13800000001", "123456");
    }

    @Test
    public void addAPlaceBeenToAbroadAndSeeWhatIMade() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalDataMyActivity.class);
        intent.putExtra("M_ID", me.getUserId());
        PersonalDataMyActivity profile = Robolectric.buildActivity(PersonalDataMyActivity.class, intent).setup().get();
        // The abroad total is filled only once the profile has loaded, so the counts read next are
        // real values and not empty text. Keeping them as baselines keeps the test independent of
        // the seeded numbers.
        assertTrue(AppTestSupport.waitFor(() -> !text(profile, R.id.tv_city_abroad_total).isEmpty(), 10000));
        int citiesAbroad = Integer.parseInt(text(profile, R.id.tv_city_abroad_been));
        int scenicAbroad = Integer.parseInt(text(profile, R.id.tv_scenic_abroad_been));
        int scenicHome = Integer.parseInt(text(profile, R.id.tv_scenic_internal_been));

        // Maintain, then the right-hand title button, then the visited option of the dialog opens
        // the add screen for a result.
        profile.findViewById(R.id.btn_info_maintain).performClick();
        AchievementTravelActivity travel = AppTestSupport.next(profile, AchievementTravelActivity.class);
        RecyclerView been = travel.findViewById(R.id.recycler_view_been);
        travel.findViewById(R.id.text_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_i_been).performClick();
        Intent addIntent = shadowOf(travel).peekNextStartedActivityForResult().intent;
        AddAchievementTravelActivity add = AppTestSupport.next(travel, AddAchievementTravelActivity.class);
        ((EditText) add.findViewById(R.id.edit_city)).setText("巴黎");
        add.findViewById(R.id.btn_search).performClick();
        RecyclerView found = add.findViewById(R.id.recycler_view);
        // Waits until the search shows exactly one row whose layout holds a name view.
        assertTrue(AppTestSupport.waitFor(() -> found.getChildCount() == 1
                && found.getChildAt(0).findViewById(R.id.tv_name) != null, 10000));
        assertEquals("巴黎-卢浮宫", ((TextView) found.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Selecting the row and confirming makes the add screen finish. Its result is then handed
        // back by hand so the travel screen reloads.
        AppTestSupport.tapRow(found, 0);
        add.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(add::isFinishing, 10000));
        AppTestSupport.returnResult(add, travel);

        // the list and the profile's counts, reloaded
        assertTrue(AppTestSupport.waitFor(() -> text(travel, R.id.tv_been).equals("已去过景区:" + (scenicAbroad + scenicHome + 1)), 10000));
        // The profile is expected to reload as well. For example, with 3 abroad attractions
        // before, the text must become "4"; the abroad city count is checked in the same pass.
        assertTrue(AppTestSupport.waitFor(() -> text(profile, R.id.tv_scenic_abroad_been).equals("" + (scenicAbroad + 1)), 10000));
        assertEquals("" + (citiesAbroad + 1), text(profile, R.id.tv_city_abroad_been));

        // deleted again: a tap marks the row, its delete button removes it
        int row = findRow(been, "巴黎-卢浮宫");
        // The first tap only marks the row. Its delete button shows afterwards, so the test waits
        // for it before clicking.
        AppTestSupport.tapRow(been, row);
        assertTrue(AppTestSupport.waitFor(() -> been.getChildAt(row).findViewById(R.id.tv_delete).isShown(), 5000));
        been.getChildAt(row).findViewById(R.id.tv_delete).performClick();
        // After the delete, the visited total and the abroad count return to the baselines read at
        // the start.
        assertTrue(AppTestSupport.waitFor(() -> text(travel, R.id.tv_been).equals("已去过景区:" + (scenicAbroad + scenicHome)), 10000));
        assertTrue(AppTestSupport.waitFor(() -> text(profile, R.id.tv_scenic_abroad_been).equals("" + scenicAbroad), 10000));
        travel.finish();

        // making achievements: my guide packages, then my free attractions
        profile.findViewById(R.id.btn_make_maintain_detail).performClick();
        AchievementMakeActivity make = AppTestSupport.next(profile, AchievementMakeActivity.class);
        // The packages tab's list is reached through the view pager.
        RecyclerView packages = (RecyclerView) make.findViewById(R.id.account_viewpager).findViewById(R.id.base_list);
        // an empty view and a footer are two rows too
        assertTrue(AppTestSupport.waitFor(() -> packages.getChildCount() == 2
                && packages.getChildAt(0).findViewById(R.id.tv_guide_package_name) != null, 10000));
        // The wait above counts two children because the empty view and the footer are rows too;
        // only row 0 holds a package.
        assertEquals("西湖-西湖经典导览", ((TextView) packages.getChildAt(0).findViewById(R.id.tv_guide_package_name)).getText().toString());
        AppTestSupport.tapRow(packages, 0);
        // Tapping the package starts its details screen and passes the package id 1 as M_ID.
        Intent details = shadowOf(make).getNextStartedActivity();
        assertEquals(TravelPackageDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1L, details.getLongExtra("M_ID", 0));
        TabLayout tabs = make.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Both tabs' lists share the id base_list. Going through the second fragment's own view
        // picks that page's list rather than the first match in the activity.
        RecyclerView spots = make.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.base_list);
        assertTrue(AppTestSupport.waitFor(() -> spots.isShown() && spots.getChildCount() == 1
                && spots.getChildAt(0).findViewById(R.id.tv_name) != null, 10000));
        assertEquals("河坊街小吃", ((TextView) spots.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void addingAndCancellingTellWhatStopsThem() {
        // opened without saying which kind of achievement
        AddAchievementTravelActivity unknown = Robolectric.buildActivity(AddAchievementTravelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddAchievementTravelActivity.class)).setup().get();
        // Opened with no extra naming the kind of achievement, the screen shows a toast and
        // finishes right away.
        assertEquals("未知的成就", AppTestSupport.toast());
        assertTrue(unknown.isFinishing());

        // a place I want to go to: a search that finds nothing, then nothing picked
        Store store = AppTestSupport.server().store();
        // Inserted straight into the server's store under its lock, with scenic 12 and type 2. The
        // visited list shows it later as the Cairo row.
        Store.TravelAchievement cairo = new Store.TravelAchievement();
        cairo.userId = me.getUserId();
        cairo.scenicId = 12;
        cairo.type = 2;
        synchronized (store) {
            store.travelAchievements.add(cairo);
        }
        AchievementTravelActivity travel = Robolectric.buildActivity(AchievementTravelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AchievementTravelActivity.class)).setup().get();
        travel.findViewById(R.id.text_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_i_want_go).performClick();
        AddAchievementTravelActivity add = AppTestSupport.next(travel, AddAchievementTravelActivity.class);
        ((EditText) add.findViewById(R.id.edit_scenic)).setText("月球");
        add.findViewById(R.id.btn_search).performClick();
        TextView empty = add.findViewById(R.id.tv_no_data);
        // A scenic search with no match fills the no-data text instead of adding rows.
        assertTrue(AppTestSupport.waitFor(() -> "暂无搜索结果".equals(empty.getText().toString()), 10000));
        add.findViewById(R.id.text_right).performClick();
        // Confirming with nothing picked is refused with a toast, and the screen stays open.
        assertEquals("至少选择一个您想去的景区", AppTestSupport.toast());
        assertFalse(add.isFinishing());

        // a place been to, cancelled on another device meanwhile
        RecyclerView been = travel.findViewById(R.id.recycler_view_been);
        assertTrue(AppTestSupport.waitFor(() -> findRow(been, "开罗-吉萨金字塔") >= 0, 10000));
        // Removed only after the row has appeared, so the app still shows a row that the server no
        // longer holds.
        synchronized (store) {
            store.travelAchievements.remove(cairo);
        }
        int row = findRow(been, "开罗-吉萨金字塔");
        AppTestSupport.tapRow(been, row);
        assertTrue(AppTestSupport.waitFor(() -> been.getChildAt(row).findViewById(R.id.tv_delete).isShown(), 5000));
        been.getChildAt(row).findViewById(R.id.tv_delete).performClick();
        // The server refuses the delete and the app shows its message in a toast. The row stays at
        // the same position.
        assertTrue(AppTestSupport.waitFor(() -> "该景区不在已去过的列表中".equals(AppTestSupport.toast()), 10000));
        assertEquals(row, findRow(been, "开罗-吉萨金字塔"));
    }

    /**
     * Scans only the child views now attached to the list and returns the child index of the first
     * row whose name matches, or -1. Callers use that index both as a child index and as a row
     * position, so it assumes the list starts at row 0 unscrolled.
     */
    private static int findRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(AppTestSupport.text(list, i, R.id.tv_name))) {
                return i;
            }
        }
        return -1;
    }
}
