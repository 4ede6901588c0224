package com.albetec.travel.travels;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.albetec.travel.AppTestSupport;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

/** A finger on list rows, results handed back, and the toasts the app shows. */
final class Taps {

    private Taps() {
    }

    /**
     * Taps the map where a place lies, finding it on screen through the map's projection (linear
     * in longitude and in Mercator latitude between the corners of the view).
     */
    static void tapMap(View mapView, AMap map, double lat, double lng) {
        LatLng topLeft = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = map.getProjection().fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
        // Linear in longitude: a place halfway between the corners' longitudes gives x = width /
        // 2.
        float x = (float) ((lng - topLeft.longitude) / (bottomRight.longitude - topLeft.longitude) * mapView.getWidth());
        // Latitude is not linear on a Mercator map, so y is interpolated between projected values.
        float y = (float) ((mercator(lat) - mercator(topLeft.latitude))
                / (mercator(bottomRight.latitude) - mercator(topLeft.latitude)) * mapView.getHeight());
        AppTestSupport.tap(mapView, x, y);
    }

    private static double mercator(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        // Twice the Mercator y; the factor of two cancels in the ratio above. 0 at the equator,
        // infinite at the poles.
        return Math.log((1 + sin) / (1 - sin));
    }

    /** Clicks a view in the cell at an adapter position of a grid, scrolled into sight first. */
    static void tapCell(RecyclerView grid, int position, int id) {
        // A holder exists only after the scrolled grid is laid out; if none appears within 2 s,
        // the next line throws.
        grid.scrollToPosition(position);
        AppTestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }
}
