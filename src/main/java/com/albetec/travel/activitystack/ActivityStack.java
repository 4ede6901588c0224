/*
 * Keeps a static map from an activity class to the instance last registered for it, so other code
 * can fetch an activity by class and check that it is still alive.
 */
package com.albetec.travel.activitystack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ActivityStack {

    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    public static void register(Activity activity, Class<?> cls) {
        activities.put(cls, activity);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static <T extends Activity> boolean isRunning(Class<T> cls) {
        Activity activity = getActivity(cls);
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(Class<T> cls) {
        return (T) activities.get(cls);
    }

    public static void unregister(Activity activity) {
        // Removes by runtime class only when this exact instance is stored, so a newer
        // registration for the same class is kept.
        if (activities.containsValue(activity)) {
            activities.remove(activity.getClass());
        }
    }
}
