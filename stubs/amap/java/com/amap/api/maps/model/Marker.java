// Stand-in for AMap's Marker (3dmap 6.9.4): the map renderer can't run here. Holds the options and
// the object the app attaches; remove() takes it off the stand-in map.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> overlays;
    private final View mapView;
    private Object object;

    // Called by the stand-in AMap, which keeps its markers in overlays and draws them on mapView.
    public Marker(MarkerOptions options, List<Marker> overlays, View mapView) {
        this.options = options;
        this.overlays = overlays;
        this.mapView = mapView;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void remove() {
        overlays.remove(this);
        mapView.postInvalidate();
    }
}
