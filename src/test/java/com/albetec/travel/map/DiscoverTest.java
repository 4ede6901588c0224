/*
 * Robolectric tests of the Discover tab of the main activity, run against the test server with
 * fine location granted and the music service bound. Most tests log in, then wait until the home
 * fragment's city text has a tag, which they use as the sign that the located city is known,
 * before opening the tab. The main test walks the four pages (wonderful, cities, scenic areas by
 * continent, ranking) and changes the city through the picker. Other tests change the server's
 * store between two pulls to refresh, hold the store's lock while the activity is destroyed, open
 * the tab logged out, and use a location whose city the server does not have.
 */
package com.albetec.travel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CityActivity;
import com.albetec.travel.activity.CityGuideActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MoreWonderfulActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.fragment.AllWonderfulFragment;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.fragment.SystemFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.Store;

/** Job 17: the Discover tab - the wonderful page, all cities, scenic areas by continent, the income ranking. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        // Fine location is granted before any activity is built, so the located city is available
        // to the screens under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.bindMusicService();
    }

    /**
     * True only once the adapter holds exactly count items and row 0 has a view holder, so waiting
     * on it also waits for the first row to be bound, not just for the data.
     */
    private static boolean rows(RecyclerView list, int count) {
        return ((BaseQuickAdapter) list.getAdapter()).getData().size() == count && list.findViewHolderForAdapterPosition(0) != null;
    }

    @Test
    public void discoverShowsTheCityTheRecommendationsTheListsAndTheRanking() {
        AppTestSupport.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        // Nothing on the Discover tab is opened until the home fragment's city text carries a tag.
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));
        main.findViewById(R.id.rl_system).performClick();

        SystemFragment discover = AppTestSupport.fragment(main, SystemFragment.class);
        TabLayout tabs = discover.getView().findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"精彩", "城市", "景区", "排行"};
        for (int i = 0; i < 4; i++) {
            // Each tab uses a custom view, and its title is read from that view's tab_tv.
            assertEquals(titles[i], AppTestSupport.text(tabs.getTabAt(i).getCustomView(), R.id.tab_tv));
        }

        // the wonderful page: the located city, hot cities and scenic areas, the most used packages
        View wonderful = AppTestSupport.fragment(main, AllWonderfulFragment.class).getView();
        // Waits up to 10 seconds for the located city's scenic-area count on the wonderful page;
        // the temperature is then read without a further wait.
        assertTrue(AppTestSupport.waitFor(() -> "3个景区".equals(AppTestSupport.text(wonderful, R.id.tv_selected_city_scenic_num)), 10_000));
        assertEquals("18℃", AppTestSupport.text(wonderful, R.id.tv_selected_city_temperature));
        // Three guide-package rows are added as child views of a LinearLayout, not as list items,
        // so the test counts children.
        assertTrue(AppTestSupport.waitFor(() -> ((LinearLayout) wonderful.findViewById(R.id.ll_guide_package)).getChildCount() == 3, 10_000));
        assertEquals(4, ((GridView) wonderful.findViewById(R.id.grid_city)).getAdapter().getCount());
        assertEquals(8, ((GridView) wonderful.findViewById(R.id.grid_scenic)).getAdapter().getCount());

        // more guide packages, and one of them
        wonderful.findViewById(R.id.tv_more_wonderful_guide_package).performClick();
        MoreWonderfulActivity more = AppTestSupport.next(main, MoreWonderfulActivity.class);
        // Screens.list is called with the argument shown to get the more-packages list.
        RecyclerView packages = Screens.list(more, 66);
        assertTrue(AppTestSupport.waitFor(() -> rows(packages, 3), 10_000));
        assertEquals("故宫-故宫宫殿讲解", AppTestSupport.text(packages.findViewHolderForAdapterPosition(0).itemView, R.id.tv_guide_package_name));
        AppTestSupport.tapRow(packages, 0);
        // The first package's id reaches the details screen as the M_ID extra; the default of 0
        // would show the extra was missing.
        assertEquals(3L, AppTestSupport.next(more, TravelPackageDetailsActivity.class).getIntent().getLongExtra("M_ID", 0));

        // all cities
        tabs.getTabAt(1).select();
        RecyclerView cities = Screens.list(main, 63);
        // rows waits for all 14 cities and for the first row to be bound before its name is read.
        assertTrue(AppTestSupport.waitFor(() -> rows(cities, 14), 10_000));
        assertEquals("杭州市", AppTestSupport.text(cities.findViewHolderForAdapterPosition(0).itemView, R.id.tv_city_name));

        // scenic areas by continent: China, then Europe
        tabs.getTabAt(2).select();
        RecyclerView china = Screens.list(main, 50);
        assertTrue(AppTestSupport.waitFor(() -> rows(china, 10), 10_000));
        // Tapping the Europe control shows a separate list, which is looked up on its own after
        // the tap.
        main.findViewById(R.id.ll_europe).performClick();
        RecyclerView europe = Screens.list(main, 52);
        assertTrue(AppTestSupport.waitFor(() -> rows(europe, 1), 10_000));
        assertEquals("巴黎·卢浮宫", AppTestSupport.text(europe.findViewHolderForAdapterPosition(0).itemView, R.id.tv_scenic_name));

        // the income ranking: its best three in the header
        tabs.getTabAt(3).select();
        RecyclerView ranking = Screens.list(main, 57);
        // The ranking holds one entry, so the header fills the first place and the second place
        // shows placeholder text.
        assertTrue(AppTestSupport.waitFor(() -> ((BaseQuickAdapter) ranking.getAdapter()).getData().size() == 1, 10_000));
        assertEquals("小西", AppTestSupport.text(main, R.id.tv_username_first));
        assertEquals("暂无", AppTestSupport.text(main, R.id.tv_username_second));

        // change city from the toolbar: the wonderful page follows
        tabs.getTabAt(0).select();
        // The change-city control is on the toolbar and is used from the wonderful tab.
        main.findViewById(R.id.ll_change_city).performClick();
        CityActivity picker = AppTestSupport.next(main, CityActivity.class);
        GridView hot = picker.findViewById(R.id.grid_view);
        // The picker's hot-city grid is filled from a server reply, so the test waits until it has
        // four child views.
        assertTrue(AppTestSupport.waitFor(() -> hot.getChildCount() == 4, 10_000));
        // Position 1 picks the second hot city; its name is then expected in the main activity's
        // city field.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        // Passes the picker's result back to the main activity, as happens when the picker
        // finishes.
        AppTestSupport.returnResult(picker, main);
        assertEquals("北京市", AppTestSupport.text(main, R.id.tv_location_city_name));
        // The wonderful page loads again for the picked city, so both the temperature and the
        // scenic count change.
        assertTrue(AppTestSupport.waitFor(() -> "12℃".equals(AppTestSupport.text(wonderful, R.id.tv_selected_city_temperature)), 10_000));
        assertEquals("1个景区", AppTestSupport.text(wonderful, R.id.tv_selected_city_scenic_num));
    }

    // a pull on the page: its SwipeRefreshLayout spins and calls its listener, as at the end of a user's pull
    private static void pull(View page) {
        // Sets the spinner on before calling the listener, which is read from the private
        // mListener field, so the page is in the refreshing state when its refresh code runs.
        SwipeRefreshLayout refresh = page.findViewById(R.id.swipeLayout);
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }

    @Test
    public void aRefreshAfterAFailedCityLookupShowsTheCityAgain() {
        AppTestSupport.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));
        main.findViewById(R.id.rl_system).performClick();
        View wonderful = AppTestSupport.fragment(main, AllWonderfulFragment.class).getView();
        assertTrue(AppTestSupport.waitFor(() -> "18℃".equals(AppTestSupport.text(wonderful, R.id.tv_selected_city_temperature)), 10_000));

        // the server has no such city for one refresh, then has it again with new weather
        Store store = AppTestSupport.server().store();
        Store.City hangzhou;
        // Removes the city from the store while holding the store's lock; the removed object is
        // kept to be added back later.
        synchronized (store) {
            hangzhou = store.city(1);
            store.cities.remove(hangzhou);
        }
        pull(wonderful);
        // its city lookup is answered: nothing on the page changes
        AppTestSupport.waitFor(() -> false, 500);
        synchronized (store) {
            // The same city object comes back with a new temperature, so a refresh that shows it
            // proves the page reloaded after the failed lookup.
            hangzhou.temperature = "20℃";
            store.cities.add(hangzhou);
        }
        pull(wonderful);
        assertTrue(AppTestSupport.waitFor(() -> "20℃".equals(AppTestSupport.text(wonderful, R.id.tv_selected_city_temperature)), 10_000));
        // The scenic count is back to its first value, so the failed lookup did not leave the page
        // empty.
        assertEquals("3个景区", AppTestSupport.text(wonderful, R.id.tv_selected_city_scenic_num));
        wonderful.findViewById(R.id.btn_city_guide).performClick();
        // The city guide button works again after the recovery.
        assertTrue(AppTestSupport.isStarting(main, CityGuideActivity.class));
    }

    @Test
    public void aReplyThatArrivesAfterTheScreenIsClosedIsDropped() {
        AppTestSupport.logIn("13800000001", "123456");
        // The controller is kept so the test can drive the activity through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = AppTestSupport.fragment(controller.get(), HomeFragment.class);
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));
        // the server answers only once the screen is gone
        Store store = AppTestSupport.server().store();
        // Holds the store's lock during the tap and the teardown; the test relies on the server
        // needing this lock to answer, so replies to the tab's requests can only go out after the
        // activity is destroyed.
        synchronized (store) {
            controller.get().findViewById(R.id.rl_system).performClick();
            controller.pause().stop().destroy();
        }
        // the held replies reach the closed page
        AppTestSupport.waitFor(() -> false, 1_000);
    }

    @Test
    public void discoverNeedsLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_system).performClick();
        // When no one is logged in, tapping the tab shows a confirm dialog that offers the login
        // screen.
        assertEquals("需要登录才能操作，是否前往登录？", AppTestSupport.confirmText());
        // The change-city control stays hidden for a guest.
        assertEquals(View.GONE, main.findViewById(R.id.ll_change_city).getVisibility());
    }

    @Test
    public void theCityButtonsDoNothingForACityTheServerDoesNotKnow() {
        // Sets the system property the test uses as the device location; the test then waits for
        // the located city name to show.
        System.setProperty("amap.location", "29.533155,106.504962");
        AppTestSupport.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> "重庆".equals(AppTestSupport.text(main, R.id.tv_location_city_name)), 10_000));
        main.findViewById(R.id.rl_system).performClick();
        View wonderful = AppTestSupport.fragment(main, AllWonderfulFragment.class).getView();
        assertTrue(AppTestSupport.waitFor(() -> ((LinearLayout) wonderful.findViewById(R.id.ll_guide_package)).getChildCount() == 3, 10_000));
        // Gives any further reply 500 ms to arrive before the empty scenic count is checked; the
        // wait's result is ignored.
        AppTestSupport.waitFor(() -> false, 500);
        assertEquals("", AppTestSupport.text(wonderful, R.id.tv_selected_city_scenic_num));
        wonderful.findViewById(R.id.btn_city_guide).performClick();
        // The guide button starts no activity when the server has no data for the city.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
