/*
 * Robolectric tests of the main screen's nearby pop-up in three settings: the current city's
 * scenic areas, an open guide package's attractions, and the attractions on one floor of a hall.
 * Each test starts the main screen against the test server and opens the pop-up from the toolbar's
 * more menu. It then reads the pop-up's list through its adapter data and clicks buttons inside
 * bound rows. The list loads asynchronously, so every check on its contents polls with a timeout
 * rather than asserting at once.
 */
package com.albetec.travel.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.ScenicSpotActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.AttractionsResponse;
import com.albetec.travel.model.NearDataResponse;
import com.amap.api.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 14: the nearby pop-up: scenic areas of the city, attractions of the package, a floor's ones. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class})
public class NearbySearchTest {

    @Before
    public void setUp() {
        // Runs before each test so the server the app queries is in place before any activity
        // starts.
        AppTestSupport.server();
    }

    @Test
    public void nearbyScenicAreasThenAttractionsByDistanceThenAFloorsOnes() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        // A tag on the city label means the home fragment has resolved its city, and the city's
        // scenic search needs that city.
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));

        // the city's scenic areas, nearest first; a name narrows them; "进入" opens one
        View popup = nearby(main, R.id.text_find_around_scenic);
        RecyclerView list = popup.findViewById(R.id.recycler_view);
        // The list is filled after the request returns, so the test polls the adapter's data for
        // up to ten seconds.
        assertTrue(AppTestSupport.waitFor(() -> names(list).size() == 3, 10_000));
        assertEquals(Arrays.asList("西湖", "灵隐寺", "西溪湿地"), names(list));
        assertEquals("进入", rowText(list, 0, R.id.btn_join_in));
        // The distance must be digits, a dot, exactly two decimals and "KM", for example "1.25KM".
        assertTrue(rowText(list, 0, R.id.text_spot_distance).matches("\\d+\\.\\d\\dKM"));
        ((EditText) popup.findViewById(R.id.edit_search)).setText("灵隐");
        popup.findViewById(R.id.img_search).performClick();
        // The search replaces the adapter's data, so the test waits for the list to equal exactly
        // the one matching name.
        assertTrue(AppTestSupport.waitFor(() -> names(list).equals(Arrays.asList("灵隐寺")), 10_000));
        row(list, 0).findViewById(R.id.btn_join_in).performClick();
        // getNextStartedActivity takes the intent Robolectric recorded for the "进入" click, and the
        // area's id travels in the M_ID extra.
        Intent scenic = shadowOf(main).getNextStartedActivity();
        assertEquals(ScenicSpotActivity.class.getName(), scenic.getComponent().getClassName());
        assertEquals(2L, scenic.getLongExtra("M_ID", 0));

        // in the package, its attractions: "播放" plays one, the locate button centres the map on it
        GuideTestSupport.openPackage(main, home, 1L);
        // In a package the attractions entry of the same menu lists attractions, and the row
        // button reads "播放" instead of "进入".
        popup = nearby(main, R.id.text_find_around_view_spot);
        RecyclerView attractions = popup.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> names(attractions).size() == 5, 10_000));
        assertEquals("播放", rowText(attractions, 0, R.id.btn_join_in));
        // The row is found by name, so the check does not depend on the distance order.
        int bridge = names(attractions).indexOf("断桥残雪");
        row(attractions, bridge).findViewById(R.id.btn_join_in).performClick();
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "断桥残雪"), 10_000));
        // The pop-up is opened again and its list waited for afresh before the locate button is
        // used.
        popup = nearby(main, R.id.text_find_around_view_spot);
        RecyclerView again = popup.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> names(again).size() == 5, 10_000));
        row(again, names(again).indexOf("雷峰塔")).findViewById(R.id.btn_gps_position).performClick();
        // The condition is never true, so this only lets 200 ms pass for the map camera to move,
        // and the result is ignored.
        AppTestSupport.waitFor(() -> false, 200);
        LatLng centre = mapCentre(home);
        // The coordinates are compared within 1e-4 degrees, because the centre is read back
        // through the map's projection.
        assertEquals(30.2313, centre.latitude, 1e-4);
        assertEquals(120.149, centre.longitude, 1e-4);

        // on a hall's floor, the floor's attractions, without distance
        GuideTestSupport.openPackage(main, home, 3L);
        GuideTestSupport.tapMarker(home, object -> object instanceof AttractionsResponse
                && "珍宝馆".equals(((AttractionsResponse) object).getName()));
        // Opening the hall is awaited as getMode() reporting 2 before the floor's list is read.
        assertTrue(AppTestSupport.waitFor(() -> main.getMode() == 2, 10_000));
        popup = nearby(main, R.id.text_find_around_view_spot);
        RecyclerView floor = popup.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> names(floor).equals(Arrays.asList("青铜器展", "钟表馆")), 10_000));
        // Floor rows keep the distance view but set it to GONE.
        assertEquals(View.GONE, row(floor, 0).findViewById(R.id.text_spot_distance).getVisibility());
        row(floor, 1).findViewById(R.id.btn_join_in).performClick();
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "钟表馆"), 10_000));
    }

    @Test
    public void floorWithoutSuchAttractionSaysSo() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 3L);
        GuideTestSupport.tapMarker(home, object -> object instanceof AttractionsResponse
                && "珍宝馆".equals(((AttractionsResponse) object).getName()));
        assertTrue(AppTestSupport.waitFor(() -> main.getMode() == 2, 10_000));

        View popup = nearby(main, R.id.text_find_around_view_spot);
        RecyclerView list = popup.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> names(list).size() == 2, 10_000));
        ((EditText) popup.findViewById(R.id.edit_search)).setText("玉器");
        popup.findViewById(R.id.img_search).performClick();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.toasts().contains("附近没有子景点数据"), 10_000));
        // This is checked only after the toast appears, so the list has been cleared by then.
        assertTrue(names(list).isEmpty());
    }

    // the toolbar's "more" menu, then one of its nearby searches
    private static View nearby(MainActivity main, int item) {
        // Clicking the more button shows the selection pop-up whose items start the two nearby
        // searches.
        main.findViewById(R.id.ll_more).performClick();
        // Both pop-ups are private fields of the activity and are read by reflection.
        PopupWindow select = ReflectionHelpers.getField(main, "selectPopup");
        select.getContentView().findViewById(item).performClick();
        PopupWindow nearby = ReflectionHelpers.getField(main, "nearbyPopup");
        // A click that did not open the nearby pop-up fails here rather than in a later lookup.
        assertTrue(nearby.isShowing());
        return nearby.getContentView();
    }

    // Names come from the adapter's data, not from views, so rows scrolled out of sight still
    // count.
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            // Each item must be a NearDataResponse, and any other type throws ClassCastException.
            names.add(((NearDataResponse) item).getName());
        }
        return names;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds holders only for rows it has laid out, so the test scrolls first
        // and then waits up to five seconds for the holder.
        list.scrollToPosition(position);
        assertTrue(AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5_000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // The view with the given id must be a TextView.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static LatLng mapCentre(HomeFragment home) {
        View map = home.getView().findViewById(R.id.map);
        // The pixel at the map view's centre is projected back to a LatLng; a 1080 by 1920 map
        // gives the point (540, 960).
        return home.map.getProjection().fromScreenLocation(new android.graphics.Point(map.getWidth() / 2, map.getHeight() / 2));
    }
}
