// Stand-in for AMap's Polyline (3dmap 6.9.4): the map renderer can't run here. Holds the options;
// setVisible and remove() change what the stand-in map draws.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;
    private final List<Polyline> overlays;
    private final View mapView;

    // Called by the stand-in AMap, which keeps its polylines in overlays and draws them on mapView.
    public Polyline(PolylineOptions options, List<Polyline> overlays, View mapView) {
        this.options = options;
        this.overlays = overlays;
        this.mapView = mapView;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public int getColor() {
        return options.getColor();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
        mapView.postInvalidate();
    }

    public void remove() {
        overlays.remove(this);
        mapView.postInvalidate();
    }
}
