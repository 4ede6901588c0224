// Stand-in for AMap's CameraUpdate (3dmap 6.9.4): the map renderer can't run here. Holds the move
// that CameraUpdateFactory describes; the stand-in AMap applies it.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    // The camera after this update, for a map of width x height pixels.
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            float newZoom = zoom != null ? zoom : current.zoom;
            return new CameraPosition(target, AMap.clampZoom(newZoom), current.tilt, current.bearing);
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double fit = AMap.MAX_ZOOM;
        if (east > west) {
            fit = Math.min(fit, log2(availableWidth / ((east - west) * Projection.TILE_SIZE)));
        }
        if (south > north) {
            fit = Math.min(fit, log2(availableHeight / ((south - north) * Projection.TILE_SIZE)));
        }
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return new CameraPosition(centre, AMap.clampZoom((float) fit), current.tilt, current.bearing);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
