package com.albetec.travel.map;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseListFragment;

/** Small look-ups for the tests of the map, city, search and detail screens. */
final class Screens {

    private Screens() {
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
}
