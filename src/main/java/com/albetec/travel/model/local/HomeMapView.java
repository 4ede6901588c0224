/*
 * Describes one entry for the home map: an int type, a city by id and name, a position, and a
 * guide package id. The position is primitive and reads 0.0 when unset, while the two ids are
 * boxed and stay null until set.
 */
package com.albetec.travel.model.local;

import java.io.Serializable;

public class HomeMapView implements Serializable {

    private int type;
    private Long cityId;
    private double lat;
    private double lng;
    private String cityName;
    private Long guidePackageId;

    public HomeMapView() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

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

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
    }
}
