/*
 * Tests the floor maps of the 珍宝馆 hall in package 3. A tap on the hall's marker puts the main
 * screen into mode 2, which shows the current floor's image. tapFloor turns a point given in the
 * 320 × 240 legend into view pixels and taps it, which plays the attraction drawn there. A
 * different floor is chosen through SelectFloorActivity, whose result the test hands back to the
 * main screen by hand. The second test shows that a floor image that fails to load leaves the main
 * screen in mode 1, and that the floor field turns away empty, too high, too low and overlong
 * input.
 */
package com.albetec.travel.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.GridView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.SelectFloorActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.AttractionsResponse;
import com.albetec.travel.view.MyImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Store;

/** Job 12: a hall's floor maps; a tap on an attraction of the floor plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class})
public class FloorMapTest {

    // the seed's floor legends of 珍宝馆 are 320 x 240
    private static final float LEGEND_WIDTH = 320;
    // Only ratios against these sizes matter: tapFloor scales a legend point by the drawable's
    // intrinsic size divided by them.
    private static final float LEGEND_HEIGHT = 240;

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void hallOpensItsFloorMapWhereATapPlaysAnAttractionOnTheChosenFloor() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 3L);

        tapHall(home);
        // Mode 2 is the floor map. The package map is mode 1 and the city map mode 0.
        assertTrue(AppTestSupport.waitFor(() -> main.getMode() == 2, 10_000));
        assertEquals("当前楼层: 1", AppTestSupport.text(home.getView(), R.id.tv_current_floor));
        // Legend point (85, 85) on floor 1 lies on the 青铜器展 attraction.
        tapFloor(home, 85, 85);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "青铜器展"), 10_000));

        // the floor label opens the floor choice; the 2nd floor shows its own attractions
        home.getView().findViewById(R.id.tv_current_floor).performClick();
        SelectFloorActivity floors = AppTestSupport.next(main, SelectFloorActivity.class);
        GridView grid = floors.findViewById(R.id.grid_view);
        // The hall has two floors, so the grid offers two items.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second floor. getView builds the item view that the click needs.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        floors.findViewById(R.id.btn_sure).performClick();
        assertTrue(floors.isFinishing());
        // Robolectric does not deliver the result on its own. This passes the picker's result code
        // and intent to main, together with the request intent main started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(floors).getResultCode(), shadowOf(floors).getResultIntent());
        assertTrue(AppTestSupport.waitFor(() -> "当前楼层: 2".equals(AppTestSupport.text(home.getView(), R.id.tv_current_floor)), 10_000));
        // Legend point (165, 125) on floor 2 lies on 玉器展.
        tapFloor(home, 165, 125);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "玉器展"), 10_000));

        // back leaves the floor for the package's map
        main.findViewById(R.id.btn_left).performClick();
        // Back leaves the floor map for the package map at once, with no waiting.
        assertEquals(1, main.getMode());
    }

    @Test
    public void floorImageMissingKeepsTheMapAndAFloorOutsideTheHallIsRefused() {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        Store.Floor first = AppTestSupport.server().store().guidePackage(3).floors.get(0);
        String image = first.pointLegendImg;
        // Only the package that openPackage loads carries the broken image name. openPackage
        // returns once that package is on screen, and finally restores the name.
        first.pointLegendImg = "deleted.png";
        try {
            GuideTestSupport.openPackage(main, home, 3L);
        } finally {
            first.pointLegendImg = image;
        }
        tapHall(home);
        // The floor label still reaches floor 1, although its image cannot load.
        assertTrue(AppTestSupport.waitFor(() -> "当前楼层: 1".equals(AppTestSupport.text(home.getView(), R.id.tv_current_floor)), 5_000));
        // A waitFor that never succeeds just lets 1 000 ms pass, so a late switch to mode 2 would
        // show up in the next assertion.
        AppTestSupport.waitFor(() -> false, 1_000);
        assertEquals(1, main.getMode());

        // Reloading the package after the name was restored brings a working image, so this time
        // mode 2 is reached.
        GuideTestSupport.openPackage(main, home, 3L);
        tapHall(home);
        assertTrue(AppTestSupport.waitFor(() -> main.getMode() == 2, 10_000));
        home.getView().findViewById(R.id.tv_current_floor).performClick();
        SelectFloorActivity floors = AppTestSupport.next(main, SelectFloorActivity.class);
        EditText floor = floors.findViewById(R.id.edit_floor);
        // An empty field gets the message that the floor does not exist.
        floors.findViewById(R.id.btn_sure).performClick();
        assertEquals("不存在的楼层", AppTestSupport.confirmText());
        floor.setText("3");
        floors.findViewById(R.id.btn_sure).performClick();
        // 3 is above the hall's two floors.
        assertEquals("超出该景点最高楼层数", AppTestSupport.confirmText());
        floor.setText("-1");
        floors.findViewById(R.id.btn_sure).performClick();
        assertEquals("超出该景点最低楼层数", AppTestSupport.confirmText());
        floor.setText("99999999999");
        floors.findViewById(R.id.btn_sure).performClick();
        // 99999999999 is too large for an int (at most 2 147 483 647), and it gets the same
        // message as empty input, not the above-highest one.
        assertEquals("不存在的楼层", AppTestSupport.confirmText());
        // No rejected entry closed the picker.
        assertTrue(!floors.isFinishing());
    }

    private static void tapHall(HomeFragment home) {
        // Finds the marker whose object is the AttractionsResponse named 珍宝馆.
        GuideTestSupport.tapMarker(home, object -> object instanceof AttractionsResponse
                && "珍宝馆".equals(((AttractionsResponse) object).getName()));
    }

    // taps the floor image where the legend has that point
    private static void tapFloor(HomeFragment home, float legendX, float legendY) {
        MyImageView image = home.getView().findViewById(R.id.bg_img);
        // Waits until the view is laid out and its drawable is set, because before that the image
        // matrix does not place the picture.
        assertTrue(AppTestSupport.waitFor(() -> image.getWidth() > 0 && image.getDrawable() != null, 5_000));
        Drawable drawable = image.getDrawable();
        // Example: for a drawable of 640 × 480 pixels, legend point (85, 85) becomes drawable
        // point (170, 170).
        float[] point = {legendX * drawable.getIntrinsicWidth() / LEGEND_WIDTH, legendY * drawable.getIntrinsicHeight() / LEGEND_HEIGHT};
        // Works on a copy so that the view's own matrix stays unchanged.
        Matrix matrix = new Matrix(image.getImageMatrix());
        // The image matrix maps into the area inside the padding, so the padding is added to get
        // view coordinates.
        matrix.postTranslate(image.getPaddingLeft(), image.getPaddingTop());
        matrix.mapPoints(point);
        AppTestSupport.tap(image, point[0], point[1]);
    }
}
