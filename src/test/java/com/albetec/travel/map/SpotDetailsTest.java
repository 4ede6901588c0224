/*
 * Robolectric tests that reach the spot-details screen through the app's own screens and check its
 * audio player through the media controller attached to that activity. One test gets there by
 * searching for a scenic spot. Another taps a free-attraction marker on the map and then the
 * popup's details link. A third builds the details activity straight from intents to check its
 * error toasts. setUp starts the shared test server, grants fine location, binds the music service
 * and registers the guide audio with ShadowMediaPlayer. Two helpers read the play/pause icon's
 * resource id and the controller's playback state, and every player assertion compares against
 * them.
 */
package com.albetec.travel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.TravelSearchActivity;
import com.albetec.travel.activity.ViewSpotDetailsActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.MyselfAttractionResponse;
import com.albetec.travel.music.MusicBrowserService;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 20: attraction and free-attraction details with their own player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class})
public class SpotDetailsTest {

    // the media service answers its browsers only while something holds it (its binder keeps it weakly)
    private MusicBrowserService service;

    @Before
    public void setUp() {
        // The server is started first because the guide audio registered below is addressed by a
        // URL on it.
        AppTestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = AppTestSupport.bindMusicService();
        // Registers a 30,000 ms duration and a 100 ms preparation delay for the guide URL, so the
        // shadow player can prepare and play that source when the app queues it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppTestSupport.server().url("guide.wav")),
                new ShadowMediaPlayer.MediaInfo(30_000, 100));
    }

    // Compares by the resource id the drawable was created from, so assertions can use R.mipmap
    // ids directly rather than comparing drawable objects.
    private static int icon(ViewSpotDetailsActivity spot) {
        return shadowOf(((ImageView) spot.findViewById(R.id.img_play_pause)).getDrawable()).getCreatedFromResId();
    }

    // Returns -1 while the controller has no playback state yet. That matches no
    // PlaybackStateCompat constant (STATE_NONE is 0), so polling waits simply keep waiting instead
    // of failing on null.
    private static int state(ViewSpotDetailsActivity spot) {
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(spot).getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    @Test
    public void anAttractionFoundBySearchShowsWithItsOwnPlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        // The search is only started once the home fragment's city text carries a tag.
        assertTrue(AppTestSupport.waitFor(() -> home.cityText.getTag() != null, 10_000));
        main.findViewById(R.id.toolbar_edit_search).performClick();
        TravelSearchActivity search = AppTestSupport.next(main, TravelSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // Switches the search to its scenic-spot tab and waits for the refresh that switch starts
        // to end before typing the query.
        search.findViewById(R.id.tv_scenic_spot).performClick();
        SwipeRefreshLayout refresh = search.findViewById(R.id.swipeLayout);
        assertTrue(AppTestSupport.waitFor(() -> !refresh.isRefreshing(), 10_000));
        ((EditText) search.findViewById(R.id.custom_edit_search)).setText("残雪");
        // The view holder at position 0 is null until the list has bound a row, so it is checked
        // before its title is read; the wait ends only when the first result is the expected spot.
        assertTrue(AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && "断桥残雪".equals(AppTestSupport.text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_title)), 10_000));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_scenic_details).performClick();

        // The details screen opened from the search row's details link.
        ViewSpotDetailsActivity spot = AppTestSupport.next(search, ViewSpotDetailsActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> "断桥残雪".equals(AppTestSupport.text(spot, R.id.text_spot_title)), 10_000));
        assertEquals("断桥位于白堤东端。", AppTestSupport.text(spot, R.id.text_spot_summary));
        assertEquals(View.VISIBLE, spot.findViewById(R.id.ll_music).getVisibility());

        // its audio is queued and made ready, and waits for the play button
        assertTrue(AppTestSupport.waitFor(() -> MediaControllerCompat.getMediaController(spot) != null
                && state(spot) == PlaybackStateCompat.STATE_PAUSED, 10_000));
        // The queue holds exactly one item, this spot's audio.
        assertEquals(1, MediaControllerCompat.getMediaController(spot).getQueue().size());
        // While paused the button shows icon_playing, and while playing it shows icon_pause. Each
        // tap below toggles both the controller state and the icon.
        assertEquals(R.mipmap.icon_playing, icon(spot));
        spot.findViewById(R.id.img_play_pause).performClick();
        assertTrue(AppTestSupport.waitFor(() -> state(spot) == PlaybackStateCompat.STATE_PLAYING, 10_000));
        assertEquals(R.mipmap.icon_pause, icon(spot));
        spot.findViewById(R.id.img_play_pause).performClick();
        assertTrue(AppTestSupport.waitFor(() -> state(spot) == PlaybackStateCompat.STATE_PAUSED, 10_000));
        assertEquals(R.mipmap.icon_playing, icon(spot));
    }

    @Test
    public void aFreeAttractionPlayedFromTheMapShowsItsDetailsAndPlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        ((SwitchButton) main.findViewById(R.id.switch_free_scenic_show)).setChecked(true);
        // Turning on the free-spot switch makes the map load free attractions. bench returns null
        // until the expected one has a marker, which keeps this wait polling.
        assertTrue(AppTestSupport.waitFor(() -> bench(home) != null, 10_000));

        // a tap on its marker plays it and opens the player
        LatLng at = bench(home).getOptions().getPosition();
        // Zooming to level 17 centred on the marker keeps it on screen, so the projection below
        // yields a point inside the map view.
        home.map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 17));
        Point point = home.map.getProjection().toScreenLocation(at);
        point.offset(0, -10); // on the marker's pin, just above the point it stands on
        View map = main.findViewById(R.id.map);
        // A down event and an up event 50 ms later at the same point form a tap, which the map
        // turns into a click on the marker under it.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // The marker tap starts playback and shows the play popup; the wait ends once the popup's
        // title names the tapped attraction.
        assertTrue(AppTestSupport.waitFor(() -> home.playPopup.isShowing() && "湖边长椅".equals(home.songTitleText.getText().toString()), 10_000));

        // its details, with the player following the playing audio
        home.playDetailsText.performClick();
        // The details screen opened from the popup's details link.
        ViewSpotDetailsActivity spot = AppTestSupport.next(main, ViewSpotDetailsActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> "湖边长椅".equals(AppTestSupport.text(spot, R.id.text_spot_title))
                && MediaControllerCompat.getMediaController(spot) != null, 10_000));
        assertEquals(View.VISIBLE, spot.findViewById(R.id.ll_music).getVisibility());
        // Already playing when the screen opens, because the marker tap started playback. This
        // differs from the search path, where the audio waits paused.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(spot));
        assertEquals(R.mipmap.icon_pause, icon(spot));
        spot.findViewById(R.id.img_play_pause).performClick();
        assertTrue(AppTestSupport.waitFor(() -> state(spot) == PlaybackStateCompat.STATE_PAUSED, 10_000));
        assertEquals(R.mipmap.icon_playing, icon(spot));
    }

    // Scans the markers currently on screen for one whose attached object is a
    // MyselfAttractionResponse with the expected name. Markers carrying other objects are skipped,
    // and null means no match yet.
    private static Marker bench(HomeFragment home) {
        for (Marker marker : home.map.getMapScreenMarkers()) {
            if (marker.getObject() instanceof MyselfAttractionResponse
                    && "湖边长椅".equals(((MyselfAttractionResponse) marker.getObject()).getName())) {
                return marker;
            }
        }
        return null;
    }

    private static ViewSpotDetailsActivity open(Intent intent) {
        // Runs the full activity setup with the given intent and returns the activity even when it
        // has already finished itself.
        return Robolectric.buildActivity(ViewSpotDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void theChecksOfTheDetails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewSpotDetailsActivity.class);
        // With no extras at all the activity finishes during setup and shows the id-error toast.
        assertTrue(open(intent).isFinishing());
        assertEquals("景区Id参数错误", AppTestSupport.toast());

        // Each variant copies the base intent so extras never carry over. With isSearch and the
        // unknown id 99, the plain case toasts that the spot is missing, and with selfViewPoint it
        // toasts that the free spot is missing.
        open(new Intent(intent).putExtra("M_ID", 99L).putExtra("isSearch", true));
        assertTrue(AppTestSupport.waitFor(() -> "景点不存在".equals(AppTestSupport.toast()), 10_000));
        open(new Intent(intent).putExtra("M_ID", 99L).putExtra("selfViewPoint", true).putExtra("isSearch", true));
        assertTrue(AppTestSupport.waitFor(() -> "自由景点不存在".equals(AppTestSupport.toast()), 10_000));

        // opened from the player while nothing is queued any more
        ViewSpotDetailsActivity removed = open(new Intent(intent).putExtra("M_ID", 1L).putExtra("selfViewPoint", true));
        // Without isSearch the id is looked up in the player's queue. Id 1 is not queued there, so
        // the screen finishes itself and reports the spot as removed.
        assertTrue(AppTestSupport.waitFor(removed::isFinishing, 10_000));
        assertEquals("播放景点已被移除。", AppTestSupport.toast());
    }
}
