/*
 * Tests choosing a guide package's tour route. The route picker opens from the home map's more
 * pop-up and returns the choice as an activity result, which the test forwards by hand. The map's
 * private routeLine polyline is then read by reflection to check its point count and visibility.
 * Other tests cover a package with no routes, where the picker never opens and the route switch
 * stays off, and a picker that listed nothing because the network was down.
 */
package com.albetec.travel.guide;

import static com.albetec.travel.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.SelectLinesActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.amap.api.maps.model.Polyline;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** Job 11: choose one of a guide package's tour routes and see it on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class})
public class TourRouteTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void chosenRouteIsDrawnOnTheMapWithTheRouteSwitch() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 1L);
        // Once the package loads, a route of four points is already drawn.
        assertTrue(AppTestSupport.waitFor(() -> routeLine(home) != null && routeLine(home).getPoints().size() == 4, 10_000));

        GuideTestSupport.morePopup(home).findViewById(R.id.ll_select_lines).performClick();
        SelectLinesActivity lines = AppTestSupport.next(main, SelectLinesActivity.class);
        // The picker opens on its first route.
        assertTrue(AppTestSupport.waitFor(() -> "经典线路".equals(text(lines, R.id.tv_line_detail_name)), 5_000));
        assertEquals("断桥残雪-雷峰塔", text(lines, R.id.tv_line_show));
        // Tapping row 1 selects the second route and refreshes the detail fields.
        AppTestSupport.tapRow(lines.findViewById(R.id.recycler_view), 1);
        assertEquals("北山线路", text(lines, R.id.tv_line_detail_name));
        assertEquals("断桥残雪-白堤", text(lines, R.id.tv_through_view));
        assertEquals("1小时", text(lines, R.id.tv_time));
        lines.findViewById(R.id.show_ll_line_detail).performClick();
        assertEquals(View.VISIBLE, lines.findViewById(R.id.ll_route_details).getVisibility());
        // The left button does not close the picker, while the right one confirms and finishes it.
        lines.findViewById(R.id.btn_left).performClick();
        assertFalse(lines.isFinishing());
        lines.findViewById(R.id.text_right).performClick();
        assertTrue(lines.isFinishing());

        // the map draws the chosen route, shown once the route switch is on
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker's result code and intent are forwarded to main's pending request, and the
        // line becomes the chosen route's two points.
        shadowOf(main).receiveResult(request, shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
        assertEquals(2, routeLine(home).getPoints().size());
        SwitchButton routeSwitch = GuideTestSupport.morePopup(home).findViewById(R.id.switch_item_route);
        // Turning on the switch makes the already drawn line visible without changing its points.
        routeSwitch.performClick();
        assertTrue(routeLine(home).isVisible());
        assertEquals(2, routeLine(home).getPoints().size());

        // the next choice starts from it
        GuideTestSupport.morePopup(home).findViewById(R.id.ll_select_lines).performClick();
        // A new picker opens at the index chosen last time.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("ROUTE_INDEX", -1));
    }

    @Test
    public void packageWithoutRoutesHasNoneToChooseOrShow() {
        // Package 2's routes are collected first and removed afterwards, because removing from the
        // list while iterating it would throw ConcurrentModificationException.
        Store store = AppTestSupport.server().store();
        List<Store.Route> routes = new ArrayList<>();
        for (Store.Route route : store.routes) {
            if (route.guidePackageId == 2) {
                routes.add(route);
            }
        }
        store.routes.removeAll(routes);
        MainActivity main;
        HomeFragment home;
        try {
            main = GuideTestSupport.startMain();
            home = AppTestSupport.fragment(main, HomeFragment.class);
            GuideTestSupport.openPackage(main, home, 2L);
            // The condition is never true, so this only gives the package a second to load.
            AppTestSupport.waitFor(() -> false, 1_000);
        } finally {
            // The routes are put back in finally, even if starting the screen fails; main and home
            // are still definitely assigned afterwards, because a failure leaves the method.
            store.routes.addAll(routes);
        }

        GuideTestSupport.morePopup(home).findViewById(R.id.ll_select_lines).performClick();
        assertTrue(AppTestSupport.toasts().contains("该导游包没有可以选择的线路"));
        // No picker is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        SwitchButton routeSwitch = GuideTestSupport.morePopup(home).findViewById(R.id.switch_item_route);
        routeSwitch.performClick();
        assertTrue(AppTestSupport.toasts().contains("当前景区没有可规划的线路！"));
        // The switch refuses to turn on and shows its own toast.
        assertFalse(routeSwitch.isChecked());
    }

    @Test
    public void confirmWithNoRouteListedKeepsThePicker() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 1L);
        assertTrue(AppTestSupport.waitFor(() -> routeLine(home) != null, 10_000));

        // the network drops: the picker lists no route
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GuideTestSupport.morePopup(home).findViewById(R.id.ll_select_lines).performClick();
        SelectLinesActivity lines = AppTestSupport.next(main, SelectLinesActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> "网络连接失败，请检查网络".equals(AppTestSupport.toast()), 5_000));
        lines.findViewById(R.id.text_right).performClick();
        // Confirming with nothing listed leaves the picker open.
        assertFalse(lines.isFinishing());
    }

    private static Polyline routeLine(HomeFragment home) {
        // The field is private and stays null until a route is drawn.
        return ReflectionHelpers.getField(home, "routeLine");
    }
}
