/*
 * Serializable pairing of a scenic id and name with a city name string, plus a selected flag that
 * starts false and changes only through setSelected.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class ScenicAndCityResponse implements Serializable {

    private Long scenicId;
    private String name;
    /**
     * cityName is plain text, not a city id, so no link to a City record is held here.
     */
    private String cityName;
    private boolean selected;

    public Long getScenicId() {
        return scenicId;
    }

    public void setScenicId(Long scenicId) {
        this.scenicId = scenicId;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
