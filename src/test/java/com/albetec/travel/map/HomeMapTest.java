/*
 * Drives the Home tab's map through Robolectric and checks which city it settles on and which
 * markers it shows. Each test builds MainActivity and finds its HomeFragment. It then polls with
 * AppTestSupport.waitFor until the asynchronous location and server answers have arrived, and
 * names() reads the markers back by the type of object each one carries. The first test follows
 * the located city and the two marker switches. The second covers a failed location with no login,
 * and the third a located city the server has no record of. The location settings and the login
 * are put in place before each activity is built.
 */
package com.albetec.travel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.City;
import com.albetec.travel.model.MyselfAttractionResponse;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.model.UserResponse;
import com.amap.api.maps.model.Marker;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 6: the Home tab's map of the current city. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    /**
     * Runs before each test, so the server, the fine-location permission and the bound music
     * service are already in place when a test builds MainActivity.
     */
    @Before
    public void setUp() {
        AppTestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.bindMusicService();
    }

    /**
     * Collects the names on the map's on-screen markers whose attached object is of the given
     * class: scenic areas and free attractions give getName(), and users give getUsername().
     * Markers with any other object, or with none, are skipped, because instanceof is false for
     * null. A type outside these three therefore always yields an empty list.
     */
    private static List<String> names(HomeFragment home, Class<?> type) {
        List<String> names = new ArrayList<>();
        for (Marker marker : home.map.getMapScreenMarkers()) {
            Object object = marker.getObject();
            if (object instanceof ScenicResponce && type == ScenicResponce.class) {
                names.add(((ScenicResponce) object).getName());
            } else if (object instanceof MyselfAttractionResponse && type == MyselfAttractionResponse.class) {
                names.add(((MyselfAttractionResponse) object).getName());
            } else if (object instanceof UserResponse && type == UserResponse.class) {
                names.add(((UserResponse) object).getUsername());
            }
        }
        return names;
    }

    @Test
    public void mapShowsTheLocatedCityWithItsScenicAreasFreeAttractionsAndFriends() {
        // The login comes before the activity is built, so the Home tab starts as user 1.
        AppTestSupport.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);

        // located in Hangzhou (the stand-in's default fix): the city from the geocoder and the server
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));
        // The city text shows the geocoder's name, its tag carries the server's city with id 1,
        // and the map's own city label shows the same name.
        assertEquals("杭州", home.cityText.getText().toString());
        assertEquals(Long.valueOf(1), ((City) home.cityText.getTag()).getCityId());
        assertEquals("杭州", ((TextView) main.findViewById(R.id.tv_location_city_name)).getText().toString());
        // Waiting on the scenic count alone shows that the area markers have loaded. With both
        // switches still off, no attraction or friend markers are expected yet.
        assertTrue(AppTestSupport.waitFor(() -> names(home, ScenicResponce.class).size() == 3, 10_000));
        assertTrue(names(home, ScenicResponce.class).contains("西湖"));
        assertTrue(names(home, MyselfAttractionResponse.class).isEmpty());
        assertTrue(names(home, UserResponse.class).isEmpty());

        // the switches show the free attractions and the friends
        ((SwitchButton) main.findViewById(R.id.switch_free_scenic_show)).setChecked(true);
        // Turning the switch on loads the free attractions, so the test waits for their two
        // markers; the friend switch is awaited the same way.
        assertTrue(AppTestSupport.waitFor(() -> names(home, MyselfAttractionResponse.class).size() == 2, 10_000));
        ((SwitchButton) main.findViewById(R.id.switch_scenic_friend_show)).setChecked(true);
        assertTrue(AppTestSupport.waitFor(() -> names(home, UserResponse.class).contains("小西"), 10_000));

        // and hide them again
        ((SwitchButton) main.findViewById(R.id.switch_free_scenic_show)).setChecked(false);
        // Switching off is checked without waiting, so the attraction markers are expected to go
        // at once while the three scenic markers stay.
        assertTrue(names(home, MyselfAttractionResponse.class).isEmpty());
        assertEquals(3, names(home, ScenicResponce.class).size());
    }

    @Test
    public void locationFailureFallsBackToBeijingAndFriendsNeedLogin() {
        // Set before the activity is built, so the location attempt reports an error and the city
        // is expected to fall back to Beijing.
        System.setProperty("amap.location.error", "12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);

        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));
        assertEquals("北京", home.cityText.getText().toString());
        assertTrue(AppTestSupport.waitFor(() -> names(home, ScenicResponce.class).contains("故宫"), 10_000));

        SwitchButton friends = main.findViewById(R.id.switch_scenic_friend_show);
        friends.setChecked(true);
        // With no login the switch turns itself back off, and a confirm dialog asks whether to go
        // and log in.
        assertFalse(friends.isChecked());
        assertEquals("未登录不能用户开启好友位置，是否前往登录?", AppTestSupport.confirmText());
        // and the same switch in the more popup
        main.findViewById(R.id.map_img_more).performClick();
        // The popup is reached after the more button's click, through reflection on the fragment's
        // private mapMorePopup field, and its friend switch refuses in the same way.
        SwitchButton popupFriends = ReflectionHelpers.<PopupWindow>getField(home, "mapMorePopup")
                .getContentView().findViewById(R.id.switch_item_fried_show);
        popupFriends.setChecked(true);
        assertFalse(popupFriends.isChecked());
    }

    @Test
    public void aCityTheServerDoesNotKnowIsReported() {
        // A fixed latitude,longitude pair that the geocoder names 重庆, a city the server has no
        // record of.
        System.setProperty("amap.location", "29.533155,106.504962");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);

        // The error toast is the sign that the city lookup has ended, as the city text's tag is
        // not waited on here.
        assertTrue(AppTestSupport.waitFor(() -> "未找到城市: 重庆".equals(AppTestSupport.toast()), 10_000));
        assertEquals("重庆", home.cityText.getText().toString());
        // No city from the server means no scenic markers are loaded.
        assertTrue(names(home, ScenicResponce.class).isEmpty());
    }
}
