/*
 * Tests the forgotten-password screen against the test server. A user made for the test alone
 * requests an SMS code, resets the password with it and logs in with the new password. Then a
 * submit with no code requested, one with an empty new password and one with a wrong code are
 * refused. The server field from setUp lets the second test read the stored password straight from
 * the store.
 */
package com.albetec.travel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.ForgetPasswordActivity;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.global.ZHYApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TravelServer;

/** Job 4: recover a forgotten password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private TravelServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.bindMusicService();
        AppTestSupport.grantPermissions();
    }

    @Test
    public void resetThePasswordWithTheSmsCodeThenLogIn() {
        // A mobile of its own keeps this password change away from other tests; newUser gives the
        // password 123456.
        AccountSupport.newUser("13900000021");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = AppTestSupport.next(login, ForgetPasswordActivity.class);

        // requestCode types the mobile, asks for the code, waits for the sent toast and returns
        // the code the server recorded, which goes straight into the code field.
        AccountSupport.type(forget, R.id.edit_code, AccountSupport.requestCode(forget, "13900000021"));
        AccountSupport.type(forget, R.id.edit_password, "newpass9");
        forget.findViewById(R.id.btn_submit).performClick();
        // Success finishes the reset screen with a toast to log in again; the login screen that
        // opened it is reused below.
        assertTrue(AppTestSupport.waitFor(forget::isFinishing, 10_000));
        assertEquals("密码重置成功，请重新登录", AppTestSupport.toast());

        // Logging in with newpass9 rather than 123456 shows the server stored the new password.
        LoginTest.logIn(login, "13900000021", "newpass9");
        assertTrue(AppTestSupport.waitFor(login::isFinishing, 10_000));
        AppTestSupport.next(login, MainActivity.class);
        assertEquals("13900000021", ZHYApplication.getCurrentUser().getMobile());
    }

    @Test
    public void noCodeEmptyPasswordAndWrongCodeAreRefused() {
        AccountSupport.newUser("13900000022");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The toast is read without waitFor, so this refusal must already show when performClick
        // returns.
        forget.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先发送验证码", AppTestSupport.toast());

        String code = AccountSupport.requestCode(forget, "13900000022");
        AccountSupport.type(forget, R.id.edit_code, code);
        forget.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入新密码", AppTestSupport.toast());

        // Adds one and wraps at a million to get a six-digit code that always differs, e.g. 000123
        // gives 000124 and 999999 gives 000000.
        AccountSupport.type(forget, R.id.edit_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        AccountSupport.type(forget, R.id.edit_password, "newpass9");
        forget.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "验证码错误".equals(AppTestSupport.toast()), 10_000));
        // The screen stays open, and the store still holds the original 123456 for this user.
        assertFalse(forget.isFinishing());
        assertEquals("123456", server.store().userByMobile("13900000022").password);
    }
}
