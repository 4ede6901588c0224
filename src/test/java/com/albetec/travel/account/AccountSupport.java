package com.albetec.travel.account;

import android.view.View;

import com.albetec.travel.AppTestSupport;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import server.Store;

/**
 * Helpers for the account, profile and settings tests: the app's state as a new process has it,
 * and what the app shows in its toasts (view.CustomToast) and dialogs.
 */
public final class AccountSupport {

    private AccountSupport() {
    }

    /**
     * A user of the server stand-in (password 123456) that only the calling test uses, so that
     * what the test changes (password, profile, verification) meets no other test.
     */
    public static Store.User newUser(String mobile) {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            Store.User user = new Store.User();
            user.userId = store.nextUserId();
            user.mobile = mobile;
            user.password = "123456";
            user.nickname = "用户" + mobile.substring(mobile.length() - 4);
            user.ryToken = store.newToken();
            store.users.add(user);
            return user;
        }
    }

    /** A small JPEG photo in the app's files, as the camera or the album leaves one. */
    public static String photo(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff8800);
        try {
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getAbsolutePath();
    }

    /** Whether the view's background is the given drawable resource. */
    public static boolean hasBackground(View view, int drawable) {
        return view.getBackground() != null && view.getBackground().getConstantState()
                .equals(view.getContext().getDrawable(drawable).getConstantState());
    }
}
