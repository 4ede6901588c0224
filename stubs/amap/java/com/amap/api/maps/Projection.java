// Stand-in for AMap's Projection (3dmap 6.9.4): the map renderer can't run here. Web Mercator with a
// 256-pixel world at zoom 0, centred on the camera target in the middle of the map view.
package com.amap.api.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Ignores the camera's tilt and bearing, which AMap's own projection applies.
 */
public class Projection {

    static final double TILE_SIZE = 256;

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        this.centreX = worldX(camera.target.longitude) * worldSize;
        this.centreY = worldY(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centreX + point.x - width / 2.0;
        double y = centreY + point.y - height / 2.0;
        return new LatLng(latitude(y / worldSize), longitude(x / worldSize));
    }

    public Point toScreenLocation(LatLng latLng) {
        PointF point = toScreen(latLng);
        return new Point(Math.round(point.x), Math.round(point.y));
    }

    PointF toScreen(LatLng latLng) {
        return new PointF((float) (worldX(latLng.longitude) * worldSize - centreX + width / 2.0),
                (float) (worldY(latLng.latitude) * worldSize - centreY + height / 2.0));
    }

    // Mercator x and y of a point as fractions of the world, 0 at the west and north edges.
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
