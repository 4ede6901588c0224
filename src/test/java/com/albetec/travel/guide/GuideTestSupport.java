package com.albetec.travel.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.PopupWindow;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.model.PlayListItem;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Test support for the map and audio-guide jobs: the main screen with its media service, the
 * guide audio known to Robolectric's media player, taps on the stand-in map's markers, and the
 * texts of the toasts shown.
 */
final class GuideTestSupport {

    /** Length of the seed's guide audio as Robolectric's media player plays it. */
    static final int AUDIO_MS = 120_000;

    private GuideTestSupport() {
    }

    /**
     * The app's main screen as the launcher leaves it, its media service bound and the server's
     * audio playable.
     */
    static MainActivity startMain() {
        // Registered before the activity starts, so every guide item the server points to can
        // prepare. It reports AUDIO_MS as its length and takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppTestSupport.server().url("guide.wav")),
                new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 100));
        // The service is bound before the activity is built, so its media browser can connect
        // during setup.
        AppTestSupport.bindMusicService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The controller appears only once the browser connects, and the tests read state and
        // metadata through it.
        if (!AppTestSupport.waitFor(() -> main.mediaController != null, 10_000)) {
            throw new AssertionError("media browser not connected");
        }
        // the user allows the location the main screen asks for
        answerPermissions(main, true);
        // Drains the started activities, so a test's next getNextStartedActivity sees only what
        // the test itself caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what was started so far is of no interest to the tests
        }
        return main;
    }

    /**
     * Answers the permission request the activity made last, through the system's permission
     * screen as Android does, granting or refusing all it asked for.
     */
    static void answerPermissions(Activity activity, boolean grant) {
        Intent request = null;
        // Intents started before the permission request are consumed while searching for it.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                request = started;
                break;
            }
        }
        if (request == null) {
            throw new AssertionError("no permission asked");
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED
                : PackageManager.PERMISSION_DENIED);
        // Granting through the application as well means later permission checks pass, not only
        // this one callback.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The names and results are passed back in the extras Android's permission screen returns
        // them in.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Opens the guide package on the map from its details screen ("in travel"), as a user does. */
    static void openPackage(MainActivity main, HomeFragment home, long guidePackageId) {
        TravelPackageDetailsActivity details = Robolectric.buildActivity(
                TravelPackageDetailsActivity.class,
                new Intent().putExtra("M_ID", guidePackageId)).setup().get();
        details.findViewById(R.id.ll_in_travel).performClick();
        // it brings the main screen, already shown, to the front
        Intent front = shadowOf(details).getNextStartedActivity();
        if (front == null || !MainActivity.class.getName().equals(front.getComponent().getClassName())) {
            throw new AssertionError("main screen not brought to the front: " + front);
        }
        // Waits for the tag to hold the requested package, since another package's tag may still
        // be present from earlier.
        if (!AppTestSupport.waitFor(() -> home.guideBagText.getTag() instanceof GuidePackgeResponse
                && guidePackageId == ((GuidePackgeResponse) home.guideBagText.getTag()).getGuidePackageId(), 10_000)) {
            throw new AssertionError("package " + guidePackageId + " not opened");
        }
    }

    /** The markers on the home map that carry an object the predicate accepts. */
    static List<Marker> markers(HomeFragment home, Predicate<Object> which) {
        List<Marker> found = new ArrayList<>();
        // Iterates a copy because the fragment may change its markers between polls.
        for (Marker marker : new ArrayList<Marker>(ReflectionHelpers.<List<Marker>>getField(home, "markers"))) {
            if (which.test(marker.getObject())) {
                found.add(marker);
            }
        }
        return found;
    }

    /** Waits for the marker and taps the middle of its icon on the map view, as a finger would. */
    static void tapMarker(HomeFragment home, Predicate<Object> which) {
        if (!AppTestSupport.waitFor(() -> !markers(home, which).isEmpty(), 10_000)) {
            throw new AssertionError("no such marker on the map");
        }
        // The first matching marker is tapped when several match.
        Marker marker = markers(home, which).get(0);
        View mapView = home.getView().findViewById(R.id.map);
        float[] point = screenPoint(home, marker.getOptions().getPosition(), mapView);
        // The projected point is the marker's anchor, so it is moved to the icon's centre. For
        // example, anchor (0.5, 1) on a 40 x 60 icon moves the point 30 px up.
        Bitmap icon = marker.getOptions().getIcon() == null ? null : marker.getOptions().getIcon().getBitmap();
        if (icon != null) {
            point[0] += (0.5f - marker.getOptions().getAnchorU()) * icon.getWidth();
            point[1] += (0.5f - marker.getOptions().getAnchorV()) * icon.getHeight();
        }
        AppTestSupport.tap(mapView, point[0], point[1]);
    }

    /** Opens the home map's "more" popup and answers its content. */
    static View morePopup(HomeFragment home) {
        home.getView().findViewById(R.id.map_img_more).performClick();
        return ReflectionHelpers.<PopupWindow>getField(home, "mapMorePopup").getContentView();
    }

    // the map's projection is Web Mercator: x linear in longitude, y in the Mercator ordinate
    private static float[] screenPoint(HomeFragment home, LatLng latLng, View mapView) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // Reading the corners back from the projection keeps this correct for any zoom or centre,
        // as long as the map is neither rotated nor tilted.
        LatLng topLeft = home.map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = home.map.getProjection().fromScreenLocation(new Point(width, height));
        float x = (float) ((latLng.longitude - topLeft.longitude) / (bottomRight.longitude - topLeft.longitude) * width);
        // Latitude is not linear on screen, so it is interpolated in Mercator ordinates.
        float y = (float) ((mercator(latLng.latitude) - mercator(topLeft.latitude))
                / (mercator(bottomRight.latitude) - mercator(topLeft.latitude)) * height);
        return new float[]{x, y};
    }

    private static double mercator(double latitude) {
        // ln(tan(π/4 + φ/2)), which is 0 at the equator and grows without bound towards the poles.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /** The playback state the main screen's controller sees, or -1 before any. */
    static int state(MainActivity main) {
        PlaybackStateCompat state = main.mediaController.getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    /** Whether the main screen's controller sees the audio of that title playing. */
    static boolean playing(MainActivity main, String title) {
        // A title alone is not enough; the state must be PLAYING too, so a paused or stopped item
        // does not count.
        return state(main) == PlaybackStateCompat.STATE_PLAYING
                && main.mediaController.getMetadata() != null
                && title.equals(String.valueOf(main.mediaController.getMetadata().getDescription().getTitle()));
    }

    /** The titles in the play list. */
    static List<String> playList(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (PlayListItem item : main.playListAdapter.getData()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** The location device reports this fix from its next report on; waits until the app has it. */
    static void moveTo(double lat, double lng) {
        // The location device reads this property on each report.
        System.setProperty("amap.location", lat + "," + lng);
        // Exact comparison works because Double.toString and parsing round-trip a double
        // unchanged.
        if (!AppTestSupport.waitFor(() -> ZHYApplication.currentLocation != null
                && ZHYApplication.currentLocation.latitude == lat && ZHYApplication.currentLocation.longitude == lng, 20_000)) {
            throw new AssertionError("location not reported");
        }
    }
}
