package com.albetec.travel.map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.travel.R;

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

    /** The activity's fragment of the given class. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
