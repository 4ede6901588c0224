// Stand-in for AMap's RegeocodeQuery (search 6.9.2): the geocoder can't run here. Plain holder.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    /**
     * Radius and latLonType are dropped here; AMap's query keeps them.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
