/*
 * Serializable holder for a scenic record: its own id, the id of the city it links to, names in
 * two forms, a description, an integer score and a Double latitude/longitude pair. Every field is
 * a boxed type or a reference, so each starts null and is assigned only through its setter.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class Scenic implements Serializable {

    private Long scenicId;
    /**
     * cityId is a bare id; no City object is loaded or checked here.
     */
    private Long cityId;
    private String name;
    private String englishName;
    private String description;
    private Integer score;
    /**
     * The boxed Double coordinates can be null, so distance math needs a null check first.
     */
    private Double lat;
    private Double lng;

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

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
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
