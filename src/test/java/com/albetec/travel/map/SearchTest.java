/*
 * Drives TravelSearchActivity from MainActivity's toolbar and checks each result tab, paging, and
 * the no-network case. Each tab and each keyword starts its own search, so a test calls settled()
 * after a tab change and then polls shows(), which compares the adapter's item count and the first
 * row's title. Opening a result either starts a details screen, read back with AppTestSupport.next
 * or from the started intent, or returns a guide package to the Home map through returnResult. The
 * store can be seeded under its lock before MainActivity is built, which the paging test uses to
 * reach a second page.
 */
package com.albetec.travel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CityDetailsActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.ScenicSpotActivity;
import com.albetec.travel.activity.TravelSearchActivity;
import com.albetec.travel.activity.ViewSpotDetailsActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.GuidePackgeResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Job 16: global search - cities, scenic areas, guide packages, attractions; details or the map. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Gives the application's ConnectivityManager, whose shadow the no-network test clears to take
     * the connection away.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Before
    public void setUp() {
        AppTestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.bindMusicService();
    }

    /**
     * Returns the item view at a position. It throws NullPointerException if that row has no view
     * holder, so callers check or wait for one first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * True only when the adapter's data holds exactly count items, row 0 is laid out with an
     * item_title view, and that title equals firstTitle. It is polled, so any unmet part just
     * means not yet.
     */
    private static boolean shows(RecyclerView list, int count, String firstTitle) {
        return ((BaseQuickAdapter) list.getAdapter()).getData().size() == count && list.findViewHolderForAdapterPosition(0) != null
                && row(list, 0).findViewById(R.id.item_title) != null
                && firstTitle.equals(AppTestSupport.text(row(list, 0), R.id.item_title));
    }

    // a tab's search has answered (each tab and each keyword starts a search of its own)
    private static void settled(TravelSearchActivity search) {
        // The refresh spinner turning off marks the tab's search answer as arrived.
        SwipeRefreshLayout refresh = search.findViewById(R.id.swipeLayout);
        assertTrue(AppTestSupport.waitFor(() -> !refresh.isRefreshing(), 10_000));
    }

    private static TravelSearchActivity openSearch(MainActivity main) {
        // Clicking the toolbar's search field is how MainActivity opens the search screen.
        main.findViewById(R.id.toolbar_edit_search).performClick();
        return AppTestSupport.next(main, TravelSearchActivity.class);
    }

    @Test
    public void searchOpensDetailsAndShowsAPackageOnTheMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        // The Home tab's city is awaited first, so the map has settled before the search screen
        // opens.
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));

        TravelSearchActivity search = openSearch(main);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        EditText keyword = search.findViewById(R.id.custom_edit_search);
        settled(search);
        // On the city tab, 西 matches one city, whose details button opens CityDetailsActivity with
        // id 6.
        keyword.setText("西");
        assertTrue(AppTestSupport.waitFor(() -> shows(list, 1, "西安市"), 10_000));
        row(list, 0).findViewById(R.id.text_scenic_details).performClick();
        assertEquals(6L, AppTestSupport.next(search, CityDetailsActivity.class).getIntent().getLongExtra("M_ID", 0));

        // The keyword stays in the field across tabs, so the scenic tab's search also runs on 西.
        // It gives two areas with 西湖 first, and the second opens as area 16.
        search.findViewById(R.id.tv_scenic).performClick();
        settled(search);
        assertTrue(AppTestSupport.waitFor(() -> shows(list, 2, "西湖"), 10_000));
        assertEquals("(杭州市)", AppTestSupport.text(row(list, 0), R.id.item_detail));
        row(list, 1).findViewById(R.id.text_scenic_details).performClick();
        assertEquals(16L, AppTestSupport.next(search, ScenicSpotActivity.class).getIntent().getLongExtra("M_ID", 0));

        search.findViewById(R.id.tv_scenic_spot).performClick();
        settled(search);
        keyword.setText("残雪");
        assertTrue(AppTestSupport.waitFor(() -> shows(list, 1, "断桥残雪"), 10_000));
        row(list, 0).findViewById(R.id.text_scenic_details).performClick();
        // Attraction details are checked from the started intent, which carries isSearch set to
        // true.
        Intent spot = shadowOf(search).getNextStartedActivity();
        assertEquals(ViewSpotDetailsActivity.class.getName(), spot.getComponent().getClassName());
        assertTrue(spot.getBooleanExtra("isSearch", false));

        // a guide package shown on the map
        search.findViewById(R.id.tv_travel_package).performClick();
        settled(search);
        keyword.setText("西湖深度");
        assertTrue(AppTestSupport.waitFor(() -> shows(list, 1, "西湖深度游"), 10_000));
        assertEquals("(杭州市-西湖)", AppTestSupport.text(row(list, 0), R.id.item_detail));
        // The map button returns the package to MainActivity. After returnResult, the Home tab
        // shows it in guideBagText with package 2 as its tag, and getMode() reports 1.
        row(list, 0).findViewById(R.id.text_map_details).performClick();
        AppTestSupport.returnResult(search, main);
        assertTrue(AppTestSupport.waitFor(() -> home.guideBagText.getTag() != null, 10_000));
        assertEquals("西湖深度游", home.guideBagText.getText().toString());
        assertEquals(Long.valueOf(2), ((GuidePackgeResponse) home.guideBagText.getTag()).getGuidePackageId());
        assertEquals(1, main.getMode());
    }

    @Test
    public void searchResultsComeInPagesOf15() {
        Store store = AppTestSupport.server().store();
        // Two extra cities, 101 and 102, are added under the store's lock before the app starts,
        // taking the unfiltered list from 14 rows to 16.
        synchronized (store) {
            for (int i = 1; i <= 2; i++) {
                Store.City city = new Store.City();
                city.cityId = 100 + i;
                city.cityName = "新城" + i;
                store.cities.add(city);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TravelSearchActivity search = openSearch(main);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // The first page shows 15 of the 16 cities, with 杭州市 first. Scrolling to position 15 loads
        // the second page, which adds the one row 新城2 for 16 in all.
        assertTrue(AppTestSupport.waitFor(() -> shows(list, 15, "杭州市"), 10_000));
        list.scrollToPosition(15);
        assertTrue(AppTestSupport.waitFor(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 16
                && list.findViewHolderForAdapterPosition(15) != null, 10_000));
        assertEquals("新城2", AppTestSupport.text(row(list, 15), R.id.item_title));
    }

    @Test
    public void searchWithoutANetworkSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TravelSearchActivity search = openSearch(main);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // With the network up, the empty-keyword search first settles at 14 items.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14, 10_000));
        // A null active network makes the next search fail at once: the toast is asserted without
        // waiting, and the list keeps its 14 items.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ((EditText) search.findViewById(R.id.custom_edit_search)).setText("西");
        assertEquals("网络连接失败", AppTestSupport.toast());
        assertEquals(14, list.getAdapter().getItemCount());
    }
}
