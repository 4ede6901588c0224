/*
 * Covers creating a free attraction on two screens: the first takes a name, a picture and a
 * summary once its kinds of attraction have loaded, and the second takes a place tapped on the
 * map. The full test reaches step one from the home screen after switching to another hot city. It
 * taps the map at a computed screen point and compares the stored attraction's city and
 * coordinates with that point's projection. The other test opens step one directly and checks the
 * order in which missing fields are asked for. Both answer the image selector's start with the
 * same picture path.
 */
package com.albetec.travel.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CityActivity;
import com.albetec.travel.activity.FreeViewSpotOneActivity;
import com.albetec.travel.activity.FreeViewSpotTwoActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.City;
import com.albetec.travel.shop.Shop;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.donkingliang.imageselector.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import server.Store;

/** Job 26: creating a free attraction, placed on the map. The screen shows the picked picture (real decoding). */
@RunWith(RobolectricTestRunner.class)
public class FreeAttractionTest {

    /**
     * Absolute path of a real image file, returned as the selector's result so the screen decodes
     * an actual picture.
     */
    private static final String PICTURE = new File("stubs/server/media/attraction.png").getAbsolutePath();

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    private static FreeViewSpotOneActivity stepOne() {
        // Step one needs a city id extra, given as a long.
        return loaded(Robolectric.buildActivity(FreeViewSpotOneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FreeViewSpotOneActivity.class).putExtra("cityId", 1L)).setup().get());
    }

    /** The first step, once it shows the kinds of attraction. */
    private static FreeViewSpotOneActivity loaded(FreeViewSpotOneActivity one) {
        GridView properties = one.findViewById(R.id.gv_attraction_property);
        // The kinds grid fills only after it loads, so every use of step one first waits for at
        // least one kind.
        assertTrue(AppTestSupport.waitFor(() -> properties.getAdapter().getCount() > 0, 10_000));
        return one;
    }

    /** The user picks the picture in the image selector the screen opens. */
    private static void pickPicture(Activity screen) {
        // the user has let the app use the device's storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.img_upload).performClick();
        Shop.dialogContent(R.id.text_select_photo).performClick();
        Intent selector = shadowOf(screen).getNextStartedActivity();
        // The photo option must open the library's ImageSelectorActivity; its intent is then
        // answered with RESULT_OK and a one-path "select_result" list.
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(PICTURE);
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
    }

    private static void tap(MapView map, float x, float y) {
        // A tap is a down and an up at the same point, 50 ms apart, timed on the uptime clock that
        // motion events use.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void nameKindPictureAndSummaryThenAPlaceOnTheMapMakeTheAttraction() {
        Store.User user = Shop.logInNewUser("自由行", 0, 0);
        // from the home map, on 杭州 and then on 北京 picked from the hot cities
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.bindMusicService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        // The home screen tags its city text with a City once it knows its city; that tag is the
        // sign it is ready.
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));
        home.cityText.performClick();
        CityActivity picker = AppTestSupport.next(main, CityActivity.class);
        GridView hot = picker.findViewById(R.id.grid_view);
        // Four hot cities are shown; the one at index 1 is the one clicked.
        assertTrue(AppTestSupport.waitFor(() -> hot.getChildCount() == 4, 10_000));
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        AppTestSupport.returnResult(picker, main);
        // The switch is done once the city text reads "北京市" and carries a tag again.
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null && "北京市".equals(home.cityText.getText().toString()), 10_000));
        main.findViewById(R.id.ll_more).performClick();
        // The "more" button opens a popup window; its free-scenic item starts step one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.text_build_free_scenic).performClick();
        FreeViewSpotOneActivity one = loaded(AppTestSupport.next(main, FreeViewSpotOneActivity.class));
        ((EditText) one.findViewById(R.id.edit_spot_name)).setText("湖边小亭");
        ((EditText) one.findViewById(R.id.edit_spot_summary)).setText("看日落的好地方");
        pickPicture(one);
        one.findViewById(R.id.text_right).performClick();
        FreeViewSpotTwoActivity two = AppTestSupport.next(one, FreeViewSpotTwoActivity.class);

        MapView map = two.findViewById(R.id.map);
        // The map needs a laid-out width before a screen point can be projected; the short pause
        // after lets it settle.
        assertTrue(AppTestSupport.waitFor(() -> map.getWidth() > 0, 10_000));
        AppTestSupport.pass(100);
        // A point one third across and down, e.g. (300, 400) on a 900×1200 map.
        Point place = new Point(map.getWidth() / 3, map.getHeight() / 3);
        // The coordinates of that point are read before the tap so the stored attraction can be
        // compared with them.
        LatLng where = map.getMap().getProjection().fromScreenLocation(place);
        tap(map, place.x, place.y);
        two.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(two::isFinishing, 10_000));
        assertEquals("创建自由景点成功", AppTestSupport.toast());
        AppTestSupport.returnResult(two, one);
        // Passing step two's result back finishes step one as well.
        assertTrue(one.isFinishing());

        Store store = AppTestSupport.server().store();
        Store.MyselfAttraction made = null;
        synchronized (store) {
            // Without a break the last matching attraction is kept; made stays null if the user
            // has none.
            for (Store.MyselfAttraction attraction : store.myselfAttractions) {
                if (attraction.userId == user.userId) {
                    made = attraction;
                }
            }
        }
        assertEquals("湖边小亭", made.name);
        assertEquals("看日落的好地方", made.description);
        // The stored city is the one the home screen switched to, read from its tag.
        assertEquals((long) ((City) home.cityText.getTag()).getCityId(), made.cityId);
        // Stored coordinates must match the projected point within 1e-6 degrees.
        assertEquals(where.latitude, made.lat, 1e-6);
        assertEquals(where.longitude, made.lng, 1e-6);
    }

    @Test
    public void eachMissingPartIsAskedFor() {
        Shop.logInNewUser("少填", 0, 0);
        FreeViewSpotOneActivity one = stepOne();
        EditText name = one.findViewById(R.id.edit_spot_name);
        EditText summary = one.findViewById(R.id.edit_spot_summary);

        // The fields are asked for in a fixed order: name, then picture, then summary, each
        // refused click showing only the first missing one.
        one.findViewById(R.id.text_right).performClick();
        assertEquals("请输入景点名称", AppTestSupport.toast());
        name.setText("湖边小亭");
        one.findViewById(R.id.text_right).performClick();
        assertEquals("请上传一张景点图片", AppTestSupport.toast());
        pickPicture(one);
        one.findViewById(R.id.text_right).performClick();
        assertEquals("请输入景点简介", AppTestSupport.toast());
        // Step two must not have started: either no activity was started or the started one is a
        // different screen.
        assertFalse(shadowOf(one).peekNextStartedActivity() != null
                && FreeViewSpotTwoActivity.class.getName().equals(shadowOf(one).peekNextStartedActivity().getComponent().getClassName()));
        summary.setText("看日落的好地方");
        one.findViewById(R.id.text_right).performClick();
        // With all three filled in, next opens step two.
        AppTestSupport.next(one, FreeViewSpotTwoActivity.class);
    }
}
