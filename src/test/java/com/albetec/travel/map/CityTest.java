/*
 * Tests the city flows. The first test picks a city from the A to Z list, using the side bar's
 * letter jump, and checks that the home map switches to it. The second reaches city details from
 * the discover tab and then follows the city, opens a hot scenic area, reads the city guide and
 * opens one of the "more" areas. The third covers an unknown city id and the login prompt when a
 * visitor who is not logged in follows. Each test first grants fine location and binds the music
 * service.
 */
package com.albetec.travel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CityActivity;
import com.albetec.travel.activity.CityDetailsActivity;
import com.albetec.travel.activity.CityGuideActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MoreHotScenicActivity;
import com.albetec.travel.activity.ScenicSpotActivity;
import com.albetec.travel.fragment.AllWonderfulFragment;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.City;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.view.SideBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Job 7: change city, city details, city guide and more hot scenic areas. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        // Location is granted up front, so no permission prompt interrupts the home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.bindMusicService();
    }

    private static boolean showsScenic(HomeFragment home, String name) {
        // Only markers currently on screen are checked, and a marker matches when its object is a
        // ScenicResponce with the given name.
        for (Marker marker : home.map.getMapScreenMarkers()) {
            if (marker.getObject() instanceof ScenicResponce && name.equals(((ScenicResponce) marker.getObject()).getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHomeMapChangesToACityPickedFromTheAToZList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));

        home.cityText.performClick();
        CityActivity picker = AppTestSupport.next(main, CityActivity.class);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        GridView hot = picker.findViewById(R.id.grid_view);
        // The list holds fifteen rows, a header among them.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15, 10_000));
        assertEquals("杭州", AppTestSupport.text(picker, R.id.tv_location_city));
        assertEquals(4, hot.getAdapter().getCount());
        // The hot grid's second entry must be 北京市.
        assertEquals("北京市", ((City) hot.getAdapter().getItem(1)).getCityName());

        // the side bar's letter N brings the cities under N into view, under their letter
        SideBar sideBar = picker.findViewById(R.id.sidebar);
        // The side bar is split into 27 equal bands, and y is the middle of band 13, counting from
        // 0, where N sits; on a 540 px bar y is 270.
        float y = sideBar.getHeight() * 13.5f / 27;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make the tap.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        int nanjing = 9; // after the header: B B C D G H K L, then N
        // The scroll is smooth, so the test waits until Nanjing's row is the first fully visible
        // one and scrolling has stopped.
        assertTrue(AppTestSupport.waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == nanjing
                && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 5_000));
        View row = list.findViewHolderForAdapterPosition(nanjing).itemView;
        assertEquals("南京市", AppTestSupport.text(row, R.id.tv_city_name));
        assertEquals("N", AppTestSupport.text(row, R.id.tv_index));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_index).getVisibility());
        // The letter header shows only on the first city under each letter, so the next row hides
        // it.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(nanjing + 1).itemView.findViewById(R.id.tv_index).getVisibility());

        row.findViewById(R.id.layout_content).performClick();
        // The picker's result is handed back to main, which then reloads the map for the new city.
        AppTestSupport.returnResult(picker, main);
        assertTrue(AppTestSupport.waitFor(() -> showsScenic(home, "中山陵"), 10_000));
        assertEquals("南京市", home.cityText.getText().toString());
        // The label's tag now holds the picked City, whose id is 8.
        assertEquals(Long.valueOf(8), ((City) home.cityText.getTag()).getCityId());
    }

    @Test
    public void cityDetailsFromTheDiscoverTabWithGuideFollowAndHotScenicAreas() {
        // Following a city requires a logged-in visitor.
        AppTestSupport.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_system).performClick();
        AllWonderfulFragment wonderful = AppTestSupport.fragment(main, AllWonderfulFragment.class);
        GridView cities = wonderful.getView().findViewById(R.id.grid_city);
        assertTrue(AppTestSupport.waitFor(() -> cities.getChildCount() == 4, 10_000));
        // performItemClick on the first grid cell opens that city's details.
        cities.performItemClick(cities.getChildAt(0), 0, 0);

        CityDetailsActivity details = AppTestSupport.next(main, CityDetailsActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> "杭州市".equals(AppTestSupport.text(details, R.id.text_city_title)), 10_000));
        assertEquals("Hangzhou", AppTestSupport.text(details, R.id.text_city_title_eng));
        LinearLayout hotScenics = details.findViewById(R.id.ll_hot_scenic);
        LinearLayout firstRow = (LinearLayout) hotScenics.getChildAt(0);
        assertEquals("西湖", AppTestSupport.text(firstRow.getChildAt(0), R.id.tv_must_name));
        assertEquals("灵隐寺", AppTestSupport.text(firstRow.getChildAt(1), R.id.tv_must_name));
        // The first row holds two hot scenic areas, and the next row's first cell is present but
        // INVISIBLE.
        assertEquals(View.INVISIBLE, ((LinearLayout) hotScenics.getChildAt(1)).getChildAt(0).getVisibility());

        // follow
        details.findViewById(R.id.btn_click_care).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "已关注".equals(AppTestSupport.text(details, R.id.btn_click_care)), 10_000));
        Store store = AppTestSupport.server().store();
        // The test reads the store under the store's own lock, which other code sharing the store
        // can also take.
        synchronized (store) {
            assertTrue(store.finds(1, 3, 1));
        }

        // a hot scenic area
        firstRow.getChildAt(1).performClick();
        Intent scenic = shadowOf(details).getNextStartedActivity();
        assertEquals(ScenicSpotActivity.class.getName(), scenic.getComponent().getClassName());
        // The hot scenic row passes the area's id in M_ID.
        assertEquals(2L, scenic.getLongExtra("M_ID", 0));

        // the city guide
        details.findViewById(R.id.btn_city_guide).performClick();
        CityGuideActivity guide = AppTestSupport.next(details, CityGuideActivity.class);
        synchronized (store) {
            assertEquals(store.city(1).cityGuide, AppTestSupport.text(guide, R.id.tv_city_guide));
        }

        // more hot scenic areas, and one of them
        details.findViewById(R.id.tv_more_hot_scenic).performClick();
        MoreHotScenicActivity more = AppTestSupport.next(details, MoreHotScenicActivity.class);
        RecyclerView moreList = more.findViewById(R.id.base_list);
        // The test waits both for two items and for row 1 to be bound, so the tap below finds a
        // laid-out row.
        assertTrue(AppTestSupport.waitFor(() -> ((BaseQuickAdapter) moreList.getAdapter()).getData().size() == 2
                && moreList.findViewHolderForAdapterPosition(1) != null, 10_000));
        AppTestSupport.tapRow(moreList, 0);
        assertEquals(1L, AppTestSupport.next(more, ScenicSpotActivity.class).getIntent().getLongExtra("M_ID", 0));
    }

    @Test
    public void cityDetailsReportAMissingCityAndAskForLoginToFollow() {
        CityDetailsActivity missing = Robolectric.buildActivity(CityDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CityDetailsActivity.class).putExtra("M_ID", 99L)).setup().get();
        // The id 99 matches no city, and the server's answer comes back as a toast.
        assertTrue(AppTestSupport.waitFor(() -> "城市不存在".equals(AppTestSupport.toast()), 10_000));

        CityDetailsActivity details = Robolectric.buildActivity(CityDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CityDetailsActivity.class).putExtra("M_ID", 2L)).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> "北京市".equals(AppTestSupport.text(details, R.id.text_city_title)), 10_000));
        details.findViewById(R.id.btn_click_care).performClick();
        // When the visitor is not logged in, the follow button asks for confirmation and leaves
        // its label unchanged.
        assertEquals("需要登录才能操作，是否前往登录？", AppTestSupport.confirmText());
        assertEquals("关注", AppTestSupport.text(details, R.id.btn_click_care));
    }
}
