package com.albetec.travel.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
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
 * Test helpers for the circle screens: the lists of BaseListFragment / SearchCircleFragment pages,
 * a tap on a view of a list row, and the text of the app's custom toast.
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

    /** Opens the travel-friends circle from the Circles tab of a new main screen. */
    static CircleFirstActivity openTravelFriendsCircle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragments(main, QuanZiFragment.class).get(0).getView().findViewById(R.id.ll_circle_lvyou).performClick();
        CircleFirstActivity circle = AppTestSupport.next(main, CircleFirstActivity.class);
        TextView name = circle.findViewById(R.id.tv_circle_name);
        if (!AppTestSupport.waitFor(() -> "驴友圈".contentEquals(name.getText()), 10_000)) {
            throw new AssertionError("the circle did not load");
        }
        return circle;
    }

    /** Position in the list of the post with the given title, waiting for it to show; -1 if it does not. */
    static int postRow(RecyclerView list, String title) {
        int[] found = {-1};
        AppTestSupport.waitFor(() -> {
            List<?> posts = ((BaseQuickAdapter) list.getAdapter()).getData();
            for (int i = 0; i < posts.size(); i++) {
                if (title.equals(((PostResponse) posts.get(i)).getTitle())) {
                    list.scrollToPosition(i);
                    found[0] = list.findViewHolderForAdapterPosition(i) == null ? -1 : i;
                }
            }
            return found[0] >= 0;
        }, 10_000);
        return found[0];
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
        Files.copy(new File("stubs/server/media/city.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
    }
}
