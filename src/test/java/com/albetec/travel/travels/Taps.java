package com.albetec.travel.travels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A finger on list rows, results handed back, and the toasts the app shows. */
final class Taps {

    private Taps() {
    }

    /**
     * Taps a list row near its left edge, where it has no buttons of its own, after a pause that
     * keeps it from counting as the second tap of a double tap.
     */
    static void tapRow(RecyclerView list, int index) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        View row = list.getChildAt(index);
        float x = row.getLeft() + 5;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * Taps the map where a place lies, finding it on screen through the map's projection (linear
     * in longitude and in Mercator latitude between the corners of the view).
     */
    static void tapMap(View mapView, AMap map, double lat, double lng) {
        LatLng topLeft = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = map.getProjection().fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
        float x = (float) ((lng - topLeft.longitude) / (bottomRight.longitude - topLeft.longitude) * mapView.getWidth());
        float y = (float) ((mercator(lat) - mercator(topLeft.latitude))
                / (mercator(bottomRight.latitude) - mercator(topLeft.latitude)) * mapView.getHeight());
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        mapView.dispatchTouchEvent(down);
        mapView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static double mercator(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return Math.log((1 + sin) / (1 - sin));
    }

    /** Clicks a view in the cell at an adapter position of a grid, scrolled into sight first. */
    static void tapCell(RecyclerView grid, int position, int id) {
        grid.scrollToPosition(position);
        AppTestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** The text of a view in a list row, or null while the row isn't laid out. */
    static String text(RecyclerView list, int index, int id) {
        View row = list.getChildAt(index);
        View view = row == null ? null : row.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Hands the result of a finished activity to the one that started it for a result. */
    static void returnResult(Activity finished, Activity caller, Intent started) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The text of the last toast (ToastUtils shows it in its own layout). */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(com.albetec.travel.R.id.toast_view)).getText().toString();
    }
}
