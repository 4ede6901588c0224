/*
 * Tests registration. From the login screen a new mobile requests an SMS code and registers with
 * it. It lands logged in on the profile editor and submits an avatar, nickname and gender, which
 * the test then finds in the server's store. The refusals cover registering before a code request,
 * requesting a code without a phone, an empty or wrong code, and a profile without avatar or
 * nickname. A further check is that the code button comes back after its 60 s countdown. The
 * server field from setUp gives direct access to the stored user object, which the profile
 * submission is seen to change in place.
 */
package com.albetec.travel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.EditPersonInfoActivity;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.RegisterActivity;
import com.albetec.travel.global.ZHYApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.rong.imkit.RongIM;
import server.Store;
import server.TravelServer;

/** Job 2: register with the SMS code, then fill in the basic profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private TravelServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.bindMusicService();
        AppTestSupport.grantPermissions();
    }

    @Test
    public void registerWithSmsCodeThenFillProfile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_register).performClick();
        RegisterActivity register = AppTestSupport.next(login, RegisterActivity.class);

        // Right after sending, the button is disabled and labelled with seconds, such as 59s; the
        // pattern \d+s matches that and not the reacquire label.
        String code = AccountSupport.requestCode(register, "13900000011");
        Button codeButton = register.findViewById(R.id.btn_code);
        assertFalse("counting down", codeButton.isEnabled());
        assertTrue(codeButton.getText().toString().matches("\\d+s"));
        AccountSupport.type(register, R.id.edit_code, code);
        AccountSupport.type(register, R.id.edit_password, "secret1");
        // Registration must finish the register screen and open the profile editor with the new
        // user already logged in.
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(AppTestSupport.waitFor(register::isFinishing, 10_000));
        EditPersonInfoActivity edit = AppTestSupport.next(register, EditPersonInfoActivity.class);
        // The store's id must match both the IM id as text and the current user's id unboxed to
        // long, e.g. 5 and "5".
        Store.User user = server.store().userByMobile("13900000011");
        assertEquals(String.valueOf(user.userId), RongIM.getInstance().getCurrentUserId());
        assertEquals(user.userId, ZHYApplication.getCurrentUser().getUserId().longValue());

        // The upload button opens a dialog whose select-photo item asks for a picture; pickImage
        // answers with the JPEG from AccountSupport.photo.
        edit.findViewById(R.id.btn_upload).performClick();
        AppTestSupport.dialog().findViewById(R.id.text_select_photo).performClick();
        AppTestSupport.pickImage(edit, AccountSupport.photo("me.jpg"));
        ((EditText) edit.findViewById(R.id.edit_nickname)).setText("新游客");
        // container_women is the choice the store then holds as gender 1.
        edit.findViewById(R.id.container_women).performClick();
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppTestSupport.waitFor(edit::isFinishing, 10_000));
        AppTestSupport.next(edit, MainActivity.class);

        // The same store object is read after submission. The photo's file name is the part after
        // the last '/', e.g. /f/abc.jpg gives abc.jpg. With no '/', lastIndexOf gives -1 and the
        // whole path is used.
        assertEquals("新游客", user.nickname);
        assertEquals(Integer.valueOf(1), user.gender);
        assertNotNull(server.store().filesByName.get(user.photo.substring(user.photo.lastIndexOf('/') + 1)));
        assertEquals("新游客", ZHYApplication.getCurrentUser().getNickname());
    }

    @Test
    public void emptyPhoneNoCodeAndWrongCodeAreRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With no code requested, register is refused by toast; the code button with an empty
        // phone shows the phone error instead of sending.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请先发送验证码", AppTestSupport.toast());
        register.findViewById(R.id.btn_code).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_error_phone).getVisibility());

        String code = AccountSupport.requestCode(register, "13900000012");
        // The code field is still empty after the request, so register shows the code error.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("empty code", View.VISIBLE, register.findViewById(R.id.tv_error_code).getVisibility());
        // Adds one and wraps at a million, so the code always differs and stays six digits, e.g.
        // 000123 gives 000124 and 999999 gives 000000.
        AccountSupport.type(register, R.id.edit_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        AccountSupport.type(register, R.id.edit_password, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "验证码错误".equals(AppTestSupport.toast()), 10_000));
        assertFalse(register.isFinishing());

        // the code button comes back after its 60 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // idleFor ran the main looper 61 s ahead, one past the countdown, so its ticks have run;
        // the button must now be enabled and show code_reacquire.
        Button codeButton = register.findViewById(R.id.btn_code);
        assertTrue(codeButton.isEnabled());
        assertEquals(register.getString(R.string.code_reacquire), codeButton.getText().toString());
    }

    @Test
    public void profileWithoutAvatarOrNicknameIsRefused() {
        // Logs in the stored user 13800000003 so the editor can be built without registering
        // first.
        AppTestSupport.logIn("13800000003", "123456");
        EditPersonInfoActivity edit = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
        // The checks go in order: with no avatar the avatar toast comes first, and the nickname
        // toast appears only once a photo is picked.
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传您的头像", AppTestSupport.toast());
        edit.findViewById(R.id.btn_upload).performClick();
        AppTestSupport.dialog().findViewById(R.id.text_select_photo).performClick();
        AppTestSupport.pickImage(edit, AccountSupport.photo("me.jpg"));
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输昵称", AppTestSupport.toast());
        assertFalse(edit.isFinishing());
    }
}
