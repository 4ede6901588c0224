package com.albetec.travel.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.travel.R;
import com.albetec.travel.RongImManager;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.ConfirmDialog;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.utils.ImageSelector;

import com.albetec.travel.AppTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * The permissions a user grants when the app first asks (location on the main screen, camera
     * and photos when picking one), so that no permission screen comes between the app's own.
     */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The activity opened the album (ImageSelector) for a result: answers as the album does when
     * the user picks the given photo.
     */
    public static void pickFromAlbum(Activity activity, String path) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        if (pick == null || !ImageSelectorActivity.class.getName().equals(pick.intent.getComponent().getClassName())) {
            throw new AssertionError("expected the album to open, got " + (pick == null ? null : pick.intent));
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
    }

    /** Whether the view's background is the given drawable resource. */
    public static boolean hasBackground(View view, int drawable) {
        return view.getBackground() != null && view.getBackground().getConstantState()
                .equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    /** The text of the last toast the app showed, or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_view)).getText().toString();
    }

    /** The dialog shown last, or null. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The app's ConfirmDialog that shows, or null. */
    public static ConfirmDialog confirmDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof ConfirmDialog && shown.get(i).isShowing()) {
                return (ConfirmDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The message of the app's ConfirmDialog that shows, or null. */
    public static String confirmText() {
        ConfirmDialog dialog = confirmDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    /** Taps the submit button of the app's ConfirmDialog that shows. */
    public static void confirm() {
        confirmDialog().findViewById(R.id.submit).performClick();
    }

    /** The next activity the given one started, without building it. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Whether the activity started last is of the given type (for AppTestSupport.next). */
    public static boolean isStarting(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
    }

    /** The next activity started through the application context (e.g. by RongImManager). */
    public static Intent startedByApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Whether the application context was asked to start the given activity. */
    public static boolean appStarted(Class<? extends Activity> type) {
        for (Intent next = startedByApp(); next != null; next = startedByApp()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
