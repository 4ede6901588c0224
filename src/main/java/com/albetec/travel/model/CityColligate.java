/*
 * Serializable holder pairing a city id and name with an image string; every field is set and read
 * directly through accessors, with no validation and no defaults beyond null.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class CityColligate implements Serializable {

    private Long cityId;
    private String cityName;
    private String cityImage;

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

    public String getCityImage() {
        return cityImage;
    }

    public void setCityImage(String cityImage) {
        this.cityImage = cityImage;
    }
}
