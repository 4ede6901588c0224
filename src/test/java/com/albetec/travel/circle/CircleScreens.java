package com.albetec.travel.circle;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CircleFirstActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.fragment.QuanZiFragment;
import com.albetec.travel.model.PostResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.utils.ImageSelector;

import org.robolectric.Robolectric;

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
            // Every fragment of the given type must carry arguments; one without them ends in a
            // NullPointerException here.
            if (fragment.getArguments().getInt("PAGE_TYPE") == pageType) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + pageType);
    }

    /** The list of a list page (BaseListFragment's base_list or SearchCircleFragment's recycler_view). */
    static RecyclerView list(Fragment fragment) {
        // Tries base_list first and falls back to recycler_view; the result is null if the page
        // has neither.
        View list = fragment.getView().findViewById(R.id.base_list);
        if (list == null) {
            list = fragment.getView().findViewById(R.id.recycler_view);
        }
        return (RecyclerView) list;
    }

    /** Waits until the list shows at least the given number of rows (of the adapter's data). */
    static boolean waitForRows(RecyclerView list, int rows) {
        // Both the data count and a laid-out holder for the last wanted position are required;
        // data alone would let row() return null for a row not yet drawn.
        return AppTestSupport.waitFor(() -> list.getAdapter() != null
                && ((BaseQuickAdapter) list.getAdapter()).getData().size() >= rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null, 10_000);
    }

    /** The view of the given id in the row at the given data position, laid out. */
    static View row(RecyclerView list, int position, int viewId) {
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // Adding the header count turns a data position into an adapter position; the result is
        // null while the row is not laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position + adapter.getHeaderLayoutCount());
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    /** Waits for a toast with the given text. */
    static boolean waitForToast(String text) {
        return AppTestSupport.waitFor(() -> text.equals(AppTestSupport.toast()), 10_000);
    }

    /** A new main screen's Circles tab. */
    static View circlesTab(MainActivity main) {
        // The first QuanZiFragment the main screen holds.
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
        // Throws rather than returning, so callers never get a circle whose name has not loaded.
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
        // A one-element array, because the lambda cannot assign a local variable.
        int[] found = {-1};
        AppTestSupport.waitFor(() -> {
            List<?> posts = ((BaseQuickAdapter) list.getAdapter()).getData();
            for (int i = 0; i < posts.size(); i++) {
                if (title.equals(((PostResponse) posts.get(i)).getTitle())) {
                    View shown = row(list, i, R.id.tv_title);
                    if (shown == null) {
                        // An unlaid row is scrolled to, so a later poll of the wait can find its
                        // view.
                        list.scrollToPosition(i);
                    }
                    // The index counts only once the row shows the title; with duplicate titles
                    // the last matching post decides.
                    found[0] = shown != null && title.contentEquals(((TextView) shown).getText()) ? i : -1;
                }
            }
            return found[0] >= 0;
        }, 10_000);
        return found[0];
    }

    /**
     * Answers the image picker (ImageSelector, a library screen) that the activity started last
     * with one picture file, as the picker does when the user taps a picture.
     */
    static void pickImage(Activity activity) throws Exception {
        // createTempFile already creates the file, so the copy needs REPLACE_EXISTING or it fails
        // with FileAlreadyExistsException.
        File picture = File.createTempFile("picked", ".png");
        picture.deleteOnExit();
        // The stub picture path is relative to the working directory the tests run in.
        Files.copy(new File("stubs/server/media/city.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppTestSupport.pickImage(activity, picture.getAbsolutePath());
    }
}
