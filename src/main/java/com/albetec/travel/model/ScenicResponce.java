/*
 * Carries one scenic area as a plain bean: its id, the id and name of its city, a picture address,
 * a description and a map position. It is Serializable, so it can travel in an Intent extra or a
 * Bundle, and every field stays null until a setter or a JSON reader fills it.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class ScenicResponce implements Serializable {

    private Long scenicId;
    private Long cityId;
    private String name;
    private String cityName;
    private String imgUrl;
    private String description;
    /**
     * Latitude and longitude are boxed Doubles, so a position that was never set stays null, and
     * unboxing it into a double would throw.
     */
    private Double lat;
    private Double lng;

    public ScenicResponce() {
    }

    public Long getScenicId() {
        return scenicId;
    }

    public void setScenicId(Long scenicId) {
        this.scenicId = scenicId;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
