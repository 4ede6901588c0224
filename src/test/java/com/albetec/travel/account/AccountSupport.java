package com.albetec.travel.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import server.Store;

/**
 * Helpers for the account, profile and settings tests: users of their own and their Me tab, typing into a screen,
 * the SMS code a screen asks for, a photo on the device and a view's background.
 */
public final class AccountSupport {

    private AccountSupport() {
    }

    /**
     * A user of the server stand-in (password 123456) that only the calling test uses, so that
     * what the test changes (password, profile, verification) meets no other test.
     */
    public static Store.User newUser(String mobile) {
        // The id, the token and the list add happen under one lock on the store, so other code
        // that locks the store never sees half a user.
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            Store.User user = new Store.User();
            user.userId = store.nextUserId();
            user.mobile = mobile;
            user.password = "123456";
            // The nickname ends in the mobile's last four digits, e.g. 13900000021 gives 用户0021. A
            // mobile under four characters throws here.
            user.nickname = "用户" + mobile.substring(mobile.length() - 4);
            user.ryToken = store.newToken();
            store.users.add(user);
            return user;
        }
    }

    /** A user of its own, logged in; the Me tab of the main screen shows. */
    public static MainActivity meTab(String mobile) {
        // The user must exist on the server before the login can find it.
        newUser(mobile);
        AppTestSupport.logIn(mobile, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user is logged in by now, so the Me tab opens directly and no login dialog appears.
        main.findViewById(R.id.rl_me).performClick();
        return main;
    }

    /** Types the text into the screen's field of that id. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Asks the screen (registration or password reset) for an SMS code to the mobile; the server
     * stand-in logs it (TravelServer.lastCode).
     */
    public static String requestCode(Activity screen, String mobile) {
        type(screen, R.id.edit_username, mobile);
        screen.findViewById(R.id.btn_code).performClick();
        // The toast shows the request has been answered, so the server has logged a code by the
        // time it is read.
        assertTrue(AppTestSupport.waitFor(() -> "验证码已发送".equals(AppTestSupport.toast()), 10_000));
        return AppTestSupport.server().lastCode(mobile);
    }

    /** A small JPEG photo in the app's files, as the camera or the album leaves one. */
    public static String photo(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A 48×32 RGB image, since JPEG has no alpha. One pixel is set so the picture is not a
        // single flat colour.
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff8800);
        try {
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            // Rethrown unchecked so that tests can call photo() without a throws clause.
            throw new IllegalStateException(e);
        }
        return file.getAbsolutePath();
    }

    /** Whether the view's background is the given drawable resource. */
    public static boolean hasBackground(View view, int drawable) {
        // Each getDrawable call gives a new instance, so the shared ConstantState is compared
        // instead. A view with no background gives false rather than throwing.
        return view.getBackground() != null && view.getBackground().getConstantState()
                .equals(view.getContext().getDrawable(drawable).getConstantState());
    }
}
