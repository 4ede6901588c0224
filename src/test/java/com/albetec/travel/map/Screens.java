package com.albetec.travel.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseListFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Small look-ups for the tests of the map, city, search and detail screens. */
final class Screens {

    private Screens() {
    }

    /** The text of the app's last toast (CustomToast puts it in its own view), or null. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView text = toast.getView().findViewById(R.id.toast_view);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the app's confirm dialog showing last, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), R.id.content) : null;
    }

    /** The activity's fragment of the given class. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    /** The list of the BaseListFragment of the given page type, among the activity's fragments and theirs. */
    static RecyclerView list(FragmentActivity activity, int pageType) {
        RecyclerView list = list(activity.getSupportFragmentManager(), pageType);
        if (list == null) {
            throw new AssertionError("no list " + pageType + " in " + activity);
        }
        return list;
    }

    private static RecyclerView list(FragmentManager manager, int pageType) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseListFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("PAGE_TYPE") == pageType) {
                return fragment.getView().findViewById(R.id.base_list);
            }
            RecyclerView inner = list(fragment.getChildFragmentManager(), pageType);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the root's view of that id, or null while it has none (e.g. a list's empty view). */
    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** A finger's tap on the middle of a list's row (the lists take row taps from touch events). */
    static void tapRow(RecyclerView list, int adapterPosition) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapterPosition);
        if (holder == null) {
            throw new AssertionError("row " + adapterPosition + " is not shown");
        }
        View row = holder.itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Hands the result that a finished activity set back to the activity that started it. */
    static void returnResult(Activity finished, Activity to) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished + " did not finish");
        }
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}
