package com.albetec.travel.map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseListFragment;

/** Small look-ups for the tests of the map, city, search and detail screens. */
final class Screens {

    private Screens() {
    }

    /** The list of the BaseListFragment of the given page type, among the activity's fragments and theirs. */
    static RecyclerView list(FragmentActivity activity, int pageType) {
        RecyclerView list = list(activity.getSupportFragmentManager(), pageType);
        if (list == null) {
            throw new AssertionError("no list " + pageType + " in " + activity);
        }
        return list;
    }

    /**
     * Depth-first: a matching fragment's own list wins before its children are searched, and a
     * fragment without a view is skipped while its children are still searched. Returns null when
     * nothing matches.
     */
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
}
