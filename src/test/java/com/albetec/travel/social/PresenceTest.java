/*
 * Robolectric tests of position upload and friend markers on the map. `setUp` reads the seeded
 * users from the store and puts the device fix 30.25, 120.16 in the system property
 * "amap.location". The first test advances the main looper so that fix reaches the server, then
 * checks that 小西 appears on the map at his new place. The second test sets "amap.location.error"
 * and checks that the stored latitude is unchanged.
 */
package com.albetec.travel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.fragment.HomeMapMarkers;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.UserResponse;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    private final Social social = new Social();
    private Store.User me;
    private Store.User xiaoXi;
    /**
     * The latitude before the app runs, kept for the no-upload check. As a `Double`, it makes
     * `assertEquals` compare objects, so null compares correctly too.
     */
    private Double seededLat;

    @Before
    public void setUp() {
        AppTestSupport.server();
        // The store is read under its monitor, as every store access here is.
        synchronized (Social.store()) {
            me = Social.store().userByMobile("13800000001");
            xiaoXi = Social.store().userByMobile("13800000002");
            seededLat = me.lat;
        }
        System.setProperty("amap.location", "30.2500,120.1600");
    }

    @Test
    public void positionIsUploadedAndFriendsAreShownAndKept() {
        MainActivity main = social.startAs("13800000001");
        assertTrue("the friend list is kept", AppTestSupport.waitFor(() -> ZHYApplication.getCurrentFriends() != null
                && ZHYApplication.getCurrentFriends().size() == 1
                && ZHYApplication.getCurrentFriends().get(0).getFriendId() == xiaoXi.userId));

        // 小西 has moved; the next fix of the device goes to the server and brings the friends' places
        synchronized (Social.store()) {
            // He moves to 30.26, 120.17, which are the coordinates the marker check below looks
            // for.
            xiaoXi.lat = 30.2600;
            xiaoXi.lng = 120.1700;
        }
        // Runs the main looper's tasks scheduled up to ten seconds ahead in fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("position uploaded", AppTestSupport.waitFor(() -> {
            synchronized (Social.store()) {
                // Exact comparison works because "30.2500" parses to the same double as 30.25.
                return me.lat == 30.25 && me.lng == 120.16;
            }
        }));

        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        ((CompoundButton) home.getView().findViewById(R.id.switch_scenic_friend_show)).setChecked(true);
        assertTrue("小西 on the map where he is now", AppTestSupport.waitFor(() -> {
            for (Marker marker : HomeMapMarkers.of(home)) {
                if (marker.getObject() instanceof UserResponse
                        && "小西".equals(((UserResponse) marker.getObject()).getUsername())
                        && marker.getOptions().getPosition().latitude == 30.26) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void noFixNoUpload() {
        // Set before the app starts, so the first fix already fails.
        System.setProperty("amap.location.error", "12");
        social.startAs("13800000001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The condition is never true, so this just lets background work run for half a second
        // before the store is checked.
        AppTestSupport.waitFor(() -> false, 500);
        synchronized (Social.store()) {
            // No upload means his latitude still equals the seeded value.
            assertEquals(seededLat, me.lat);
        }
        System.clearProperty("amap.location.error");
    }
}
