/*
 * Tests the photo recognition flow. The test plays the camera: it writes a JPEG to the file the
 * capture intent names, answers RESULT_OK, and waits for the recognition screen to load the
 * picture into its crop view. Results then move back by hand with deliver, from the innermost
 * finished screen outward, because Robolectric does not pass them on. A single match finishes
 * recognition with result code 220 and the attraction's id, while two matches open a picker. The
 * second test covers a refused permission, a cancelled camera and a picture with no attraction in
 * it.
 */
package com.albetec.travel.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.MediaDevice;
import com.albetec.travel.R;
import com.albetec.travel.activity.IdentifyResultsActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.PhotoRecognitionActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.model.AttractionsIdentifyResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Job 15: an attraction recognised from a photo taken on the map ("拍一拍" and "随手拍"), cropped,
 * and played; with several matches the visitor picks one. The camera is the test: it saves the
 * picture where the app asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class, MediaDevice.Controls.class,
        MediaDevice.Player.class, MediaDevice.Pictures.class})
public class PhotoRecognitionTest {

    // The camera and storage permissions are granted on the shadow application before the camera
    // button is pressed; without them the app asks, as the second test shows.
    private static final String[] CAMERA = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void photoOfAnAttractionPlaysItAndOneOfTwoIsPicked() throws Exception {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 1L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);

        // "拍一拍": a photo of 断桥残雪 is recognised and played
        home.getView().findViewById(R.id.map_take_photo).performClick();
        // The picture is composed from the server's own media for one attraction, so the server
        // matches it to 断桥残雪.
        PhotoRecognitionActivity recognition = takePicture(main, photo("spot-01.png"));
        assertEquals(1L, recognize(recognition).getLongExtra("attractionsId", 0));
        // Main receives recognition's result through the request it made, and it plays the
        // attraction only after this.
        deliver(main, recognition);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "断桥残雪"), 10_000));

        // "随手拍": a photo showing 断桥残雪 and 白堤 lets the visitor pick 白堤
        home.getView().findViewById(R.id.map_pic_scenic).performClick();
        recognition = takePicture(main, photo("spot-01.png", "spot-02.png"));
        recognition.findViewById(R.id.btn_recognition).performClick();
        // The variable recognition is reassigned, so a lambda cannot capture it; this copy is
        // effectively final.
        PhotoRecognitionActivity picking = recognition;
        // nextIs only peeks at the queue, which leaves the intent for AppTestSupport.next to take
        // afterwards; the server may need up to twenty seconds.
        assertTrue(AppTestSupport.waitFor(() -> nextIs(picking, IdentifyResultsActivity.class), 20_000));
        IdentifyResultsActivity results = AppTestSupport.next(recognition, IdentifyResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((AttractionsIdentifyResponse) item).getAttractionName());
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("断桥残雪") && names.contains("白堤"));
        AppTestSupport.tapRow(list, names.indexOf("白堤"));
        assertTrue(results.isFinishing());
        // The order matters: the picker's choice reaches recognition first, which then finishes,
        // and only then can its result reach main.
        deliver(recognition, results);
        assertTrue(recognition.isFinishing());
        deliver(main, recognition);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "白堤"), 10_000));

        // in 故宫, a photo of 青铜器展, inside the hall 珍宝馆 and so not on the map, is fetched and played
        GuideTestSupport.openPackage(main, home, 3L);
        home.getView().findViewById(R.id.map_take_photo).performClick();
        recognition = takePicture(main, photo("spot-12.png"));
        // An attraction inside a hall is not among the map's markers, yet its id still comes back
        // and its audio plays.
        assertEquals(12L, recognize(recognition).getLongExtra("attractionsId", 0));
        deliver(main, recognition);
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.playing(main, "青铜器展"), 10_000));
    }

    @Test
    public void cameraRefusedCancelledOrNothingRecognisedEndsWithoutPlaying() throws Exception {
        MainActivity main = GuideTestSupport.startMain();
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        GuideTestSupport.openPackage(main, home, 1L);

        // the camera permission refused
        home.getView().findViewById(R.id.map_take_photo).performClick();
        // Denying the permission request must end in a toast and start no camera.
        GuideTestSupport.answerPermissions(main, false);
        assertTrue(AppTestSupport.toasts().contains("权限被禁止，无法使用照相功能！"));

        // granted, the camera cancelled: no recognition
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        home.getView().findViewById(R.id.map_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // After the cancel, the next activity recorded as started is a capture intent, not the
        // recognition screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

        // a photo of none of the package's attractions
        home.getView().findViewById(R.id.map_take_photo).performClick();
        // A flat mid-grey 640 by 480 picture contains none of the package's attractions.
        BufferedImage grey = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = grey.createGraphics();
        g.setColor(new Color(128, 128, 128));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        PhotoRecognitionActivity recognition = takePicture(main, grey);
        recognition.findViewById(R.id.btn_recognition).performClick();
        assertTrue(AppTestSupport.waitFor(recognition::isFinishing, 20_000));
        assertTrue(AppTestSupport.toasts().contains("未识别到与图片相关的景点"));
        // No result intent is set, so main has nothing to play.
        assertEquals(null, shadowOf(recognition).getResultIntent());
    }

    // the camera the app starts saves the picture where the app asked and answers OK; the app then
    // shows the picture to crop
    private static PhotoRecognitionActivity takePicture(MainActivity main, BufferedImage picture) throws Exception {
        // This takes the for-result request the camera button made, and each call consumes one
        // request.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app must ask for a file named image.jpg.
        assertTrue(output.toString().endsWith("/image.jpg"));
        // The picture is written to image.jpg under external storage, the file the output URI is
        // expected to name, before OK is sent.
        ImageIO.write(picture, "jpg", new File(Environment.getExternalStorageDirectory(), "image.jpg"));
        // An empty result intent is enough, since the picture is already in the file.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        PhotoRecognitionActivity recognition = AppTestSupport.next(main, PhotoRecognitionActivity.class);
        // The picture is loaded asynchronously, so the test waits until the crop view exists and
        // its image view has a drawable.
        assertTrue(AppTestSupport.waitFor(() -> recognition.findViewById(R.id.ucrop) != null
                && ((com.yalantis.ucrop.view.UCropView) recognition.findViewById(R.id.ucrop)).getCropImageView().getDrawable() != null, 10_000));
        return recognition;
    }

    // "识别": the crop goes to the server; a single match comes back as the result
    private static Intent recognize(PhotoRecognitionActivity recognition) {
        recognition.findViewById(R.id.btn_recognition).performClick();
        assertTrue(AppTestSupport.waitFor(recognition::isFinishing, 20_000));
        // Result code 220 marks a single match, and its id travels in the attractionsId extra.
        assertEquals(220, shadowOf(recognition).getResultCode());
        return shadowOf(recognition).getResultIntent();
    }

    private static boolean nextIs(Activity activity, Class<?> type) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Intents without a component, such as a camera action, never match.
        return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
    }

    // the result of a finished screen reaches the one that started it
    private static void deliver(Activity to, Activity finished) {
        // The next for-result request of to must be the one that started finished; otherwise the
        // wrong request receives the result.
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    // a camera picture of the attractions whose own pictures (server media) are given, side by side
    private static BufferedImage photo(String... media) throws Exception {
        BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        // The width is split evenly with integer division, so one picture fills 640 pixels and two
        // get 320 each, at x = 0 and x = 320, all stretched to 480 high.
        int width = 640 / media.length;
        for (int i = 0; i < media.length; i++) {
            // Media files are read relative to the working directory.
            g.drawImage(ImageIO.read(new File("stubs/server/media", media[i])), i * width, 0, width, 480, null);
        }
        g.dispose();
        return picture;
    }
}
