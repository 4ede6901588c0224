/*
 * Pairs a primitive latitude/longitude with an AttractionsResponse and a Float distance, and
 * implements IDistance so it can be handled wherever that interface is expected.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class CustomLatLng implements Serializable, IDistance {

    private double lat;
    private double lng;
    private AttractionsResponse response;
    /**
     * distance is a boxed Float, so it is null until setDistance runs, while lat and lng default
     * to 0.0.
     */
    private Float distance;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public AttractionsResponse getResponse() {
        return response;
    }

    public void setResponse(AttractionsResponse response) {
        this.response = response;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }
}
