// Stand-in for AMap's BitmapDescriptor (3dmap 6.9.4): the map renderer can't run here. Holds the
// snapshot of a view the app gave; icons from resources are not decoded (the map draws a dot).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
