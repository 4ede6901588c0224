package com.albetec.travel.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CircleFirstActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.fragment.QuanZiFragment;
import com.albetec.travel.model.PostResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.utils.ImageSelector;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers for the circle screens: opening a circle from the Circles tab, the list pages
 * (BaseListFragment, SearchCircleFragment) and their rows, dialogs, the image picker's answer,
 * results and started activities, and the text of the app's custom toast.
 */
final class CircleScreens {

    private CircleScreens() {
    }

    /** The fragments of the given class that the activity holds, in the order it added them. */
    static <T extends Fragment> List<T> fragments(FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found.add(type.cast(fragment));
            }
        }
        return found;
    }

    /** The list page of the activity made for the given PAGE_TYPE argument. */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type, int pageType) {
        for (T fragment : fragments(activity, type)) {
            if (fragment.getArguments().getInt("PAGE_TYPE") == pageType) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + pageType);
    }

    /** The list of a list page (BaseListFragment's base_list or SearchCircleFragment's recycler_view). */
    static RecyclerView list(Fragment fragment) {
        View list = fragment.getView().findViewById(R.id.base_list);
        if (list == null) {
            list = fragment.getView().findViewById(R.id.recycler_view);
        }
        return (RecyclerView) list;
    }

    /** Waits until the list shows at least the given number of rows (of the adapter's data). */
    static boolean waitForRows(RecyclerView list, int rows) {
        return AppTestSupport.waitFor(() -> list.getAdapter() != null
                && ((BaseQuickAdapter) list.getAdapter()).getData().size() >= rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null, 10_000);
    }

    /** The view of the given id in the row at the given data position, laid out. */
    static View row(RecyclerView list, int position, int viewId) {
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position + adapter.getHeaderLayoutCount());
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    /** Taps the row at the given data position near its left edge, as a finger on the list would. */
    static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position
                + ((BaseQuickAdapter) list.getAdapter()).getHeaderLayoutCount()).itemView;
        float x = row.getLeft() + 4;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The text of the latest toast (the app's CustomToast sets its own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.toast_view);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    static boolean waitForToast(String text) {
        return AppTestSupport.waitFor(() -> text.equals(toast()), 10_000);
    }

    /** A new main screen's Circles tab. */
    static View circlesTab(MainActivity main) {
        return fragments(main, QuanZiFragment.class).get(0).getView();
    }

    /** Opens the travel-friends circle from the Circles tab of a new main screen. */
    static CircleFirstActivity openTravelFriendsCircle() {
        return openCircle(R.id.ll_circle_lvyou, "驴友圈");
    }

    /**
     * Opens a circle from the Circles tab of a new main screen (its button of the travel-friends
     * or the user's own circle) and waits for the circle's name.
     */
    static CircleFirstActivity openCircle(int button, String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        circlesTab(main).findViewById(button).performClick();
        CircleFirstActivity circle = AppTestSupport.next(main, CircleFirstActivity.class);
        TextView shown = circle.findViewById(R.id.tv_circle_name);
        if (!AppTestSupport.waitFor(() -> name.contentEquals(shown.getText()), 10_000)) {
            throw new AssertionError("the circle did not load");
        }
        return circle;
    }

    /**
     * Position in the list of the post with the given title, waiting until its row shows it; -1 if
     * it does not.
     */
    static int postRow(RecyclerView list, String title) {
        int[] found = {-1};
        AppTestSupport.waitFor(() -> {
            List<?> posts = ((BaseQuickAdapter) list.getAdapter()).getData();
            for (int i = 0; i < posts.size(); i++) {
                if (title.equals(((PostResponse) posts.get(i)).getTitle())) {
                    View shown = row(list, i, R.id.tv_title);
                    if (shown == null) {
                        list.scrollToPosition(i);
                    }
                    found[0] = shown != null && title.contentEquals(((TextView) shown).getText()) ? i : -1;
                }
            }
            return found[0] >= 0;
        }, 10_000);
        return found[0];
    }

    /** Whether the activity's next started activity is of the given class (it stays queued). */
    static boolean started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** Whether any activity the activity started (all taken off the queue) is of the given class. */
    static boolean startedAny(Activity from, Class<? extends Activity> type) {
        boolean found = false;
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            found |= intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    /** The result an activity set, handed to the activity that started it for a result. */
    static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The dialog of the given class shown last and still showing, or null. */
    static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /**
     * Answers the image picker (ImageSelector, a library screen) that the activity started last
     * with one picture file, as the picker does when the user taps a picture.
     */
    static void pickImage(Activity activity) throws Exception {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!ImageSelectorActivity.class.getName().equals(picker.getComponent().getClassName())) {
            throw new AssertionError("expected the image picker, got " + picker);
        }
        File picture = File.createTempFile("picked", ".png");
        picture.deleteOnExit();
        Files.copy(new File("stubs/server/media/city.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
    }
}
