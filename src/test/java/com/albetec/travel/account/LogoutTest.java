/*
 * Tests the two ways a session ends: the logout button in settings with its confirmation, and a
 * forced logout when the same user's token connects to the IM endpoint again. Each test makes a
 * user of its own and logs in through the real login screen, since that path connects the IM
 * client whose user id is checked. Both tests then wait for the login screen to start, and check
 * that the app and the IM client hold no user.
 */
package com.albetec.travel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.SettingActivity;
import com.albetec.travel.global.ZHYApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.rong.imkit.RongIM;
import server.Store;

/**
 * Job 5: log out from the settings, and the forced logout when another client takes the IM
 * session (a token the server rejects: SessionTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        AppTestSupport.bindMusicService();
        AppTestSupport.grantPermissions();
    }

    /** Logs the user in through the login screen, which connects the IM stand-in. */
    private static MainActivity logInThroughTheApp(String mobile) {
        // Waiting for the login screen to finish makes sure the login completed before next reads
        // the started main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginTest.logIn(login, mobile, "123456");
        assertTrue(AppTestSupport.waitFor(login::isFinishing, 10_000));
        return AppTestSupport.next(login, MainActivity.class);
    }

    @Test
    public void logOutFromSettings() {
        AccountSupport.newUser("13900000031");
        MainActivity main = logInThroughTheApp("13900000031");
        // The Me tab is selected first, then its settings entry opens SettingActivity.
        main.findViewById(R.id.rl_me).performClick();
        main.findViewById(R.id.tv_setting).performClick();
        SettingActivity setting = AppTestSupport.next(main, SettingActivity.class);

        setting.findViewById(R.id.btn_log_out).performClick();
        // The prompt text is checked before confirming it.
        assertEquals("确认退出登录吗？", AppTestSupport.confirmText());
        AppTestSupport.confirm();
        // A confirmed logout must start the login screen, clear both the app user and the IM user,
        // and set exit in config to true; false is read when the flag was never written.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.started(LoginActivity.class), 5_000));
        assertNull(ZHYApplication.getCurrentUser());
        assertNull(RongIM.getInstance().getCurrentUserId());
        assertTrue(setting.getSharedPreferences("config", 0).getBoolean("exit", false));
    }

    @Test
    public void kickedByAnotherClientLogsOut() throws Exception {
        Store.User user = AccountSupport.newUser("13900000032");
        logInThroughTheApp("13900000032");
        // The IM client holds the id as a string before the takeover, so the later null shows the
        // takeover cleared it.
        assertEquals(String.valueOf(user.userId), RongIM.getInstance().getCurrentUserId());

        // the same user connects to the IM relay from another device
        HttpURLConnection other = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl() + "im/connect").openConnection();
        // The body is the user's own token, form-encoded so characters such as + or = in it arrive
        // unchanged.
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(user.ryToken, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // 200 means the server accepted the second connection; the app must then log out on its
        // own, which the wait below checks.
        assertEquals(200, other.getResponseCode());
        other.disconnect();

        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.started(LoginActivity.class), 10_000));
        assertNull(ZHYApplication.getCurrentUser());
        assertNull(RongIM.getInstance().getCurrentUserId());
    }
}
