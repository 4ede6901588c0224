/*
 * Tests which guide package a tap on a scenic marker opens. On the first tap it is 西湖深度游, the
 * higher scored of 西湖's two packages. After package 1 has been toured from its details screen it
 * is that package, and offline it is the copy saved as a LocalPackage, together with its two
 * routes, without touching the server's use count. The second test covers a scenic area with no
 * package and an offline tap with nothing downloaded: each shows a toast and leaves the main
 * screen on the city map, mode 0. Markers are found by the ScenicResponce they carry, and a
 * package counts as open once guideBagText's tag holds a GuidePackgeResponse.
 */
package com.albetec.travel.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.SelectLinesActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.model.ScenicRouteResponse;
import com.albetec.travel.model.local.LocalPackage;
import com.albetec.travel.net.ApiClient;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Predicate;

import server.Store;

/** Job 8: a scenic area's guide package on the map: the best one, the one used last, offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class})
public class GuidePackageMapTest {

    // Reused across both tests to find 西湖's marker by the scenic object it carries.
    private static final Predicate<Object> WEST_LAKE = scenic("西湖");

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void scenicMarkerOpensBestPackageThenTheOneUsedLastAndADownloadedOneOffline() throws Exception {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);

        // the best package of 西湖 for a visitor: the higher scored of its two
        openScenic(home, WEST_LAKE);
        // guideBagText shows the opened package's name, and scenicText its scenic area's name.
        assertEquals("西湖深度游", home.guideBagText.getText().toString());
        assertEquals("西湖", home.scenicText.getText().toString());
        assertEquals(1, main.getMode());

        // the visitor tours the other package from its details screen
        GuideTestSupport.openPackage(main, home, 1L);
        // Opening package 1 from its details screen is what makes it the package used last.
        assertEquals("西湖经典导览", home.guideBagText.getText().toString());

        // back on the city map, 西湖 opens the package used last
        cityMode(main, home);
        openScenic(home, WEST_LAKE);
        // 西湖 now opens package 1 instead of the higher scored one.
        assertEquals("西湖经典导览", home.guideBagText.getText().toString());

        // offline, it opens from the copy the download left on the device, with its routes
        saveDownloadedPackage(1L);
        Store.GuidePackage onServer = AppTestSupport.server().store().guidePackage(1);
        // Records the count while still online. An unchanged count after the offline open shows
        // the server was not asked.
        int uses = onServer.useNum;
        offline();
        cityMode(main, home);
        openScenic(home, WEST_LAKE);
        assertEquals("西湖经典导览", home.guideBagText.getText().toString());
        assertEquals(uses, onServer.useNum);
        // its routes too (they load after the package): "select lines" offers both
        assertTrue(AppTestSupport.waitFor(() -> ReflectionHelpers.getField(home, "routes") != null, 10_000));
        GuideTestSupport.morePopup(home).findViewById(R.id.ll_select_lines).performClick();
        Intent routes = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectLinesActivity.class.getName(), routes.getComponent().getClassName());
        // The route picker receives every route of the package in the allRoutes extra, and the
        // saved copy holds two.
        assertEquals(2, ((List<?>) routes.getSerializableExtra("allRoutes")).size());
    }

    @Test
    public void scenicWithoutPackageAndOfflineWithoutDownloadSayWhy() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);

        GuideTestSupport.tapMarker(home, scenic("灵隐寺"));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.toasts().contains("该景区暂无导游包"), 10_000));
        // Without a package the main screen stays on the city map.
        assertEquals(0, main.getMode());

        // 西湖 was opened online first, yet without a saved copy the offline tap below still fails:
        // having opened a package is not enough to use it offline.
        openScenic(home, WEST_LAKE);
        offline();
        cityMode(main, home);
        GuideTestSupport.tapMarker(home, WEST_LAKE);
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.toasts().contains("网络不可用"), 10_000));
        assertEquals(0, main.getMode());
    }

    private static Predicate<Object> scenic(String name) {
        // Matches only a marker whose object is the ScenicResponce with that exact name.
        return object -> object instanceof ScenicResponce && name.equals(((ScenicResponce) object).getName());
    }

    private static void openScenic(HomeFragment home, Predicate<Object> scenic) {
        GuideTestSupport.tapMarker(home, scenic);
        // Times out after 10 000 ms with the message "package opened".
        assertTrue("package opened", AppTestSupport.waitFor(() -> home.guideBagText.getTag() instanceof GuidePackgeResponse, 10_000));
    }

    // the toolbar's back button leaves guide-package mode for the city map
    private static void cityMode(MainActivity main, HomeFragment home) {
        main.findViewById(R.id.btn_left).performClick();
        // Leaving the package map returns straight to mode 0.
        assertEquals(0, main.getMode());
    }

    // what downloading the package leaves on the device: the package and its routes as JSON
    private static void saveDownloadedPackage(long id) throws Exception {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        LocalPackage local = new LocalPackage();
        local.setId(id);
        local.setGuidePackageJson(new com.google.gson.Gson().toJson(
                client.requestObjectWithParam("api/GuidePackage/getOneGuidPackage?guidPackageId=" + id, "", GuidePackgeResponse.class).getData()));
        local.setGuideLineJson(new com.google.gson.Gson().toJson(
                client.requestListWithParam("api/ScenicRoute/getAllScenicPathByScenicId?scenicId=" + id, "", ScenicRouteResponse.class).getData()));
        // Saved under the package's id, which is where the offline open looks for it.
        SugarRecord.save(local);
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity checks see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
