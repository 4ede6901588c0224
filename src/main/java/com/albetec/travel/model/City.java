/*
 * Mutable serializable value holder for a city record: an id, a name, a latitude/longitude pair
 * and a letter string, each read and written through plain getters and setters with no checks.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class City implements Serializable {

    private Long cityId;
    private String cityName;
    /**
     * lat and lng are boxed Double, so they stay null until a setter runs.
     */
    private Double lat;
    private Double lng;
    private String letter;

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
