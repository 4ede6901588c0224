/*
 * Tests resuming a stored session at start. setUp makes the run a later one by storing the
 * installed version name. It logs in a known user and records that user's id where the IM SDK
 * keeps its remembered user. Then it clears the in-memory user, so the start has to restore it.
 * One test expects the IM reconnect, the restored token and a single loaded friend. The other
 * removes the token from the server's store and expects the login screen, an expiry toast and no
 * user.
 */
package com.albetec.travel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.StartUpActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;

/** Job 1: the app's start resumes the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private User user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        AppTestSupport.bindMusicService();
        AppTestSupport.grantPermissions();
        // a later run (no guide pages), after a login: the user row is stored and the IM SDK
        // remembers its user; the new process has no user in memory
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("versionname", version).commit();
        // After logIn, the RongIMClient preferences get the user's id as currentUserId, and
        // clearing currentUser stands for a new process with only stored state.
        user = AppTestSupport.logIn("13800000002", "123456");
        RuntimeEnvironment.getApplication().getSharedPreferences("RongIMClient", 0).edit()
                .putString("currentUserId", String.valueOf(user.getUserId())).commit();
        ZHYApplication.currentUser = null;
    }

    /**
     * Shared by both tests: builds the splash, waits for it to finish and returns the started main
     * screen, which opens even when the token is later refused.
     */
    private MainActivity start() {
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertTrue("main after the splash", AppTestSupport.waitFor(start::isFinishing, 10_000));
        return AppTestSupport.next(start, MainActivity.class);
    }

    @Test
    public void startWithStoredUserReconnectsAndOpensMain() {
        start();
        assertEquals(String.valueOf(user.getUserId()), RongIM.getInstance().getCurrentUserId());
        assertEquals(user.getToken(), ZHYApplication.getCurrentUser().getToken());
        // the friends list of the stored session loads with its token
        assertTrue(AppTestSupport.waitFor(() -> ZHYApplication.getCurrentFriends().size() == 1, 5_000));
        assertEquals(Long.valueOf(1), ZHYApplication.getCurrentFriends().get(0).getFriendId());
    }

    @Test
    public void tokenTheServerNoLongerAcceptsSendsToLogin() {
        // Removing the token from the store's tokens makes the server refuse it, while the app's
        // stored row still holds it.
        AppTestSupport.server().store().tokens.remove(user.getToken());
        start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.started(LoginActivity.class), 5_000));
        assertNull(ZHYApplication.getCurrentUser());
        assertEquals("登录信息过期", AppTestSupport.toast());
    }
}
