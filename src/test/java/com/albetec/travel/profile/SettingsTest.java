/*
 * Robolectric tests that start from the settings screen of a new, logged-in user and reach the
 * instructions, about-us, feedback and system-settings screens. Each result is checked against the
 * test server's store, or against the local SugarRecord settings row. The about-us test publishes
 * a newer edition with an apk in the store and drives the update dialog. It runs FileDownloader's
 * service by hand, then checks the downloaded bytes, the install intent and the notification. The
 * system-settings test writes 8 KB of cache files and checks the size shown. It toggles switches,
 * checks the stored settings, clears the cache and reopens the screen.
 */
package com.albetec.travel.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.account.AccountSupport;
import com.albetec.travel.activity.AboutUsActivity;
import com.albetec.travel.activity.DirectionForUseActivity;
import com.albetec.travel.activity.SettingActivity;
import com.albetec.travel.activity.SettingSystemActivity;
import com.albetec.travel.activity.UserFeedbackActivity;
import com.albetec.travel.activity.WebViewActivity;
import com.albetec.travel.global.AppConstants;
import com.albetec.travel.model.local.SystemSetting;
import com.albetec.travel.util.GuideHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.Records;
import server.Store;
import server.TravelServer;

/** Job 43: settings and help, from the settings screen of the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set in setUp; tests read its store for expected values and to check what the app sent.
     */
    private TravelServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.grantPermissions();
    }

    /** The settings screen of a user of its own (Me tab → setting: LogoutTest). */
    private static SettingActivity settings(String mobile) {
        AccountSupport.newUser(mobile);
        AppTestSupport.logIn(mobile, "123456");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void tap(RecyclerView list, int position) {
        // Measures the list at an exact 720 px width and up to 1280 px height, then lays it out,
        // so the layout manager has row views. Without this, findViewByPosition would return null.
        // The tap lands at the row's centre.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        View row = list.getLayoutManager().findViewByPosition(position);
        AppTestSupport.tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    @Test
    public void questionsOfTheInstructions() {
        SettingActivity setting = settings("13900000061");
        setting.findViewById(R.id.ll_direction_for_use).performClick();
        DirectionForUseActivity faq = AppTestSupport.next(setting, DirectionForUseActivity.class);
        LinearLayout list = faq.findViewById(R.id.ll_base_view);
        int questions = server.store().commonQuestions.size();
        // Waits for one row per question in the server's store.
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == questions, 10_000));
        View first = list.getChildAt(0);
        assertEquals(server.store().commonQuestions.get(0).title, ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // A question's content stays collapsed until its title row is tapped.
        assertEquals(View.GONE, first.findViewById(R.id.ll_content).getVisibility());
        first.findViewById(R.id.ll_title).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_content).getVisibility());
        assertEquals(server.store().commonQuestions.get(0).content, ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aboutUsPagesVersionCheckAndApkDownload() throws Exception {
        SettingActivity setting = settings("13900000062");
        setting.findViewById(R.id.ll_about_us).performClick();
        AboutUsActivity about = AppTestSupport.next(setting, AboutUsActivity.class);
        TextView hint = about.findViewById(R.id.tv_new_version_hint);
        // With only the store's initial editions, the check reports that no newer version exists.
        assertTrue(AppTestSupport.waitFor(() -> "已是最新版本".equals(hint.getText().toString()), 10_000));

        // the about and disclaimer pages come from the server's static pages
        about.findViewById(R.id.ll_about_zhy).performClick();
        // The about page loads static page type 2 and the disclaimer page loads type 1; assertPage
        // checks both the URL and the served content.
        assertPage(AppTestSupport.next(about, WebViewActivity.class), 2);
        about.findViewById(R.id.ll_disclaimer).performClick();
        assertPage(AppTestSupport.next(about, WebViewActivity.class), 1);

        // a newer release with an Android package is published
        byte[] apk = "travel 1.1 package".getBytes(StandardCharsets.UTF_8);
        synchronized (server.store()) {
            // The apk bytes are stored under the name the load item's loadUrl uses. Edition 2,
            // with one Android load item of platform type 0, is the release the update check then
            // finds.
            server.store().addFile("travel-1.1.apk", apk);
            Store.Edition release = new Store.Edition();
            release.editionId = 2;
            release.name = "1.1";
            Store.LoadItem android = new Store.LoadItem();
            android.editionId = 2;
            android.platformType = 0;
            android.loadType = "Android";
            android.loadUrl = "travel-1.1.apk";
            release.loadItems.add(android);
            server.store().editions.add(release);
        }
        about.findViewById(R.id.ll_detection_update).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "有新版本可用".equals(hint.getText().toString()), 10_000));
        // The update dialog lists one row, the single Android load item, and tapping it starts the
        // download.
        RecyclerView items = AppTestSupport.dialog().findViewById(R.id.recycler_view);
        assertEquals(1, items.getAdapter().getItemCount());
        tap(items, 0);

        // FileDownloader runs in the app's process (assets/filedownloader.properties); its service
        // is run here as Android would start it
        Application app = RuntimeEnvironment.getApplication();
        File target = new File(AppConstants.appPath, "travel-1.1.apk");
        // Robolectric records started services without running them. Each poll therefore takes the
        // next started service intent, and if it is FileDownloader's shared-main-process service,
        // builds it and sends it a start command. Polling ends when an ACTION_VIEW activity intent
        // is waiting. peek leaves that intent in place, so getNextStartedActivity below returns
        // it.
        assertTrue("downloaded and handed to the installer", AppTestSupport.waitFor(() -> {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null
                    && FileDownloadService.SharedMainProcessService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            Intent install = shadowOf(app).peekNextStartedActivity();
            return install != null && Intent.ACTION_VIEW.equals(install.getAction());
        }, 20_000));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent carries the apk MIME type, and the downloaded file holds exactly the
        // published bytes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The notification with id 3 must carry the download-complete title.
        assertEquals("下载完成", shadowOf(notifications).getNotification(3).extras.getString("android.title"));
    }

    private void assertPage(WebViewActivity page, int type) throws Exception {
        // The page URL must be the server base plus staticsHtml with the type. The page is then
        // fetched over HTTP, and its HTML must contain that article's title from the store.
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "staticsHtml?type=" + type, url);
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            String html = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains(server.store().article(type).title));
        }
    }

    @Test
    public void feedbackIsSent() {
        SettingActivity setting = settings("13900000063");
        setting.findViewById(R.id.ll_user_feedback).performClick();
        UserFeedbackActivity feedback = AppTestSupport.next(setting, UserFeedbackActivity.class);
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submitting with no text only toasts and leaves the screen open.
        assertEquals("请输入您的反馈意见！", AppTestSupport.toast());

        ((EditText) feedback.findViewById(R.id.edit_feedback_content)).setText("地图上希望能显示厕所&停车场");
        // The counter counts characters: the feedback text has 14, including the ampersand.
        assertEquals("14", ((TextView) feedback.findViewById(R.id.tv_content_length)).getText().toString());
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppTestSupport.waitFor(feedback::isFinishing, 10_000));
        assertEquals("反馈成功", AppTestSupport.toast());
        // The most recent feedback in the store must hold the typed text and the account's userId.
        Records.Feedback sent = server.store().feedbacks.get(server.store().feedbacks.size() - 1);
        assertEquals("地图上希望能显示厕所&停车场", sent.content);
        assertEquals(server.store().userByMobile("13900000063").userId, sent.userId);
    }

    @Test
    public void systemSettingsAreKeptAndTheCacheCleared() throws Exception {
        SettingActivity setting = settings("13900000064");
        File cached = new File(setting.getCacheDir(), "guide-cache.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 KB in the cache directory plus 5 KB in the camera folder gives the 8.00KB checked
            // below.
            out.write(new byte[3 * 1024]);
        }
        // the camera's folder counts as cache too, and is cleared with it
        File camera = new File(android.os.Environment.getExternalStorageDirectory(), "JCamera/video.mp4");
        camera.getParentFile().mkdirs();
        Files.write(camera.toPath(), new byte[5 * 1024]);
        setting.findViewById(R.id.ll_system_setting).performClick();
        SettingSystemActivity system = AppTestSupport.next(setting, SettingSystemActivity.class);
        TextView cache = system.findViewById(R.id.tv_cache_num);
        // The size is computed after the screen opens, so the wait first lets it reach a nonzero
        // KB value.
        assertTrue(AppTestSupport.waitFor(() -> cache.getText().toString().endsWith("KB") && !"0KB".equals(cache.getText().toString()), 10_000));
        assertEquals("8.00KB", cache.getText().toString());

        SwitchButton mobileData = system.findViewById(R.id.sb_use_mobile_data_download);
        SwitchButton notify = system.findViewById(R.id.sb_new_info_notify);
        SwitchButton vibrate = system.findViewById(R.id.sb_shock_notify);
        // All three switches start checked, and guide downloads are allowed.
        assertTrue(mobileData.isChecked() && notify.isChecked() && vibrate.isChecked());
        assertTrue(GuideHelper.isDownloadAllowed());
        mobileData.performClick();
        assertFalse("no guide downloads over mobile data", GuideHelper.isDownloadAllowed());
        vibrate.performClick();
        notify.performClick();
        // With new-message notices off, the voice and vibrate rows are hidden.
        assertEquals(View.GONE, system.findViewById(R.id.ll_voice_notify).getVisibility());
        assertEquals(View.GONE, system.findViewById(R.id.ll_shock_notify).getVisibility());
        // The settings row is keyed by the user's id. Voice was never touched and stays 1, while
        // vibrate was turned off before notices were.
        SystemSetting saved = SugarRecord.findById(SystemSetting.class, server.store().userByMobile("13900000064").userId);
        assertEquals(0, saved.getDownloadGuide());
        assertEquals(0, saved.getReceiveMsgNotice());
        assertEquals(1, saved.getVoice());
        assertEquals(0, saved.getShock());

        system.findViewById(R.id.ll_clear_cache).performClick();
        // Clearing removes both the cache file and the camera folder's file, then the size reads
        // 0KB.
        assertTrue(AppTestSupport.waitFor(() -> !cached.exists() && !camera.exists(), 10_000));
        assertTrue(AppTestSupport.waitFor(() -> "0KB".equals(cache.getText().toString()), 10_000));

        // opened again, the screen shows what was kept
        SettingSystemActivity again = Robolectric.buildActivity(SettingSystemActivity.class).setup().get();
        // A fresh instance reads the saved row, so the switches stay off and the voice row stays
        // hidden.
        assertFalse(((SwitchButton) again.findViewById(R.id.sb_use_mobile_data_download)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.sb_new_info_notify)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.ll_voice_notify).getVisibility());
    }
}
