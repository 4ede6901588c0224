/*
 * Starts the main screen, taps the West Lake marker on the map, and then uses the note button that
 * appears and its popup menu. As a user with notes, the test edits the latest note, opens the note
 * list, and names a new note; as a user with none, it expects a toast. Each test makes a user's
 * data fit the scenario before the screen starts. The result is checked in the server's store, or
 * by the next activity started.
 */
package com.albetec.travel.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.EditorTravelsOneActivity;
import com.albetec.travel.activity.EditorTravelsTwoActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MyTravelsActivity;
import com.amap.api.maps.TextureMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Records;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TravelNotesFromMapTest {

    /**
     * Set by openAGuidePackageOnTheMap and used by the test that called it.
     */
    private MainActivity main;
    /**
     * The note button over the map, which the helper waits on until it is visible.
     */
    private View travels;

    @Before
    public void setUp() {
        // Runs before each test's login, which the tests do themselves before the main screen
        // starts.
        AppTestSupport.bindMusicService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's start; the West Lake's marker, once the map shows it, opens its guide package. */
    private void openAGuidePackageOnTheMap() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextureMapView mapView = main.findViewById(R.id.map);
        TextView guideBag = main.findViewById(R.id.text_guide_bag);
        travels = main.findViewById(R.id.map_img_details);
        Store.Scenic westLake = AppTestSupport.server().store().scenic(1);
        // Taps only once the guide-package label no longer shows its loading text. The tap is
        // repeated on every poll until the note button becomes visible, within 15 seconds.
        assertTrue(AppTestSupport.waitFor(() -> {
            if (!"获取中...".equals(guideBag.getText().toString())) {
                Taps.tapMap(mapView, mapView.getMap(), westLake.lat, westLake.lng);
            }
            return travels.getVisibility() == View.VISIBLE;
        }, 15000));
    }

    @Test
    public void editTheLatestNoteLookAtTheNotesAddOne() {
        AppTestSupport.logIn("13800000002", "123456");
        openAGuidePackageOnTheMap();

        travels.performClick();
        // The menu popup is fetched once. The later taps click items of this same popup's content
        // view again after each press of the note button.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_pop_edit_travels).performClick();
        // The editor starts only after a request returns, so the test waits for a started activity
        // before taking it.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        EditorTravelsTwoActivity edit = AppTestSupport.next(main, EditorTravelsTwoActivity.class);
        RecyclerView items = edit.findViewById(R.id.recycler_view);
        // Two items, one for each picture of the user's latest note.
        assertEquals(2, items.getChildCount());
        ((EditText) items.getChildAt(1).findViewById(R.id.edit_content)).setText("第二天：灵隐寺。");
        edit.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(edit::isFinishing, 10000));
        // Saving must reach the server: the second item of user 2's latest note now holds the new
        // text.
        assertEquals("第二天：灵隐寺。", latestNote(2).travelItems.get(1).content);

        // look at the notes
        travels.performClick();
        menu.getContentView().findViewById(R.id.ll_pop_look_travels).performClick();
        AppTestSupport.next(main, MyTravelsActivity.class);

        // add one: named, then its pictures picked
        travels.performClick();
        menu.getContentView().findViewById(R.id.ll_pop_add_travels).performClick();
        // Adding a note first asks for its name in a dialog. The name then goes to the picture
        // picker as the myTravelsName extra.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.tv_name)).setText("灵隐寺半日");
        name.findViewById(R.id.tv_sure).performClick();
        EditorTravelsOneActivity pick = AppTestSupport.next(main, EditorTravelsOneActivity.class);
        assertEquals("灵隐寺半日", pick.getIntent().getStringExtra("myTravelsName"));
    }

    /**
     * Keeps the note of the user with the latest updateDate. Because the test is "not before", a
     * later note in the list wins a tie; the result is null when the user has no note.
     */
    private static Records.UserTravel latestNote(long userId) {
        Records.UserTravel latest = null;
        for (Records.UserTravel note : AppTestSupport.server().store().userTravels) {
            if (note.userId == userId && (latest == null || !note.updateDate.before(latest.updateDate))) {
                latest = note;
            }
        }
        return latest;
    }

    @Test
    public void withoutANoteThereIsNothingToEdit() {
        AppTestSupport.logIn("13800000003", "123456");
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            // Removes every note of user id 3 before the main screen starts, so the edit item has
            // nothing to open.
            store.userTravels.removeIf(note -> note.userId == 3);
        }
        openAGuidePackageOnTheMap();
        travels.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_pop_edit_travels).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "没有可以编辑的游记".equals(AppTestSupport.toast()), 10000));
        // Only a toast follows, and no activity is started.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
