/*
 * Tests logging in. From the main screen, the Me tab's login prompt opens the login screen. A
 * correct mobile and password store the user row, connect the IM client and open the tabs. An
 * empty phone or a wrong password is refused and leaves no current user. loginFromMeTab and logIn
 * are package helpers, and other account tests call logIn to fill and submit the form.
 */
package com.albetec.travel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongIM;

import com.orm.SugarRecord;

/** Job 3: log in through the login gate of the tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        AppTestSupport.bindMusicService();
        AppTestSupport.grantPermissions();
    }

    /** The Me tab asks to log in; the login screen opens from that dialog. */
    static LoginActivity loginFromMeTab(MainActivity main) {
        main.findViewById(R.id.rl_me).performClick();
        // The exact prompt text is checked before confirming, so a different dialog fails here
        // instead of being accepted.
        assertEquals("需要登录才能操作，是否前往登录？", AppTestSupport.confirmText());
        AppTestSupport.confirm();
        return AppTestSupport.next(main, LoginActivity.class);
    }

    /**
     * Fills both fields and presses login without waiting; callers wait for the outcome they
     * expect.
     */
    static void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInFromTheLoginGateConnectsImAndStoresTheUser() {
        // No user is logged in yet, so the Me tab raises the login gate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = loginFromMeTab(main);

        // 13800000003 with 123456 is a user the server already holds; the checks below expect id 3
        // and the nickname 老北 for it.
        logIn(login, "13800000003", "123456");
        assertTrue(AppTestSupport.waitFor(login::isFinishing, 10_000));
        AppTestSupport.next(login, MainActivity.class);

        // The row with id 3L in the local Sugar database must carry the mobile, and its token must
        // equal the in-memory user's; the IM client reports the same id as the string "3".
        User stored = SugarRecord.findById(User.class, 3L);
        assertEquals("13800000003", stored.getMobile());
        assertEquals(stored.getToken(), ZHYApplication.getCurrentUser().getToken());
        assertEquals("3", RongIM.getInstance().getCurrentUserId());
        // the tabs behind the gate open now, and Me shows the user
        main.findViewById(R.id.rl_me).performClick();
        // Before login this click raised the prompt; now it must show the profile name.
        assertEquals("老北", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void emptyPhoneAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone is refused on the screen itself: the phone error shows and no confirm
        // dialog appears.
        logIn(login, "", "123456");
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_error_phone).getVisibility());
        assertNull(AppTestSupport.confirmDialog());

        logIn(login, "13800000003", "654321");
        // A wrong password gives the 密码错误 dialog after the server answers; the screen stays and no
        // current user is set.
        assertTrue(AppTestSupport.waitFor(() -> "密码错误".equals(AppTestSupport.confirmText()), 10_000));
        assertFalse(login.isFinishing());
        assertNull(ZHYApplication.getCurrentUser());
    }
}
