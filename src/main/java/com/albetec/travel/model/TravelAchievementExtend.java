/*
 * Links one scenic area, by id and name, to its city name and to an Integer type. All four fields
 * are references, so each may be null, and the meaning of the type values is set by the code that
 * reads and writes them.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class TravelAchievementExtend implements Serializable {

    private Long scenicId;
    private String scenicName;
    private String cityName;
    private Integer type;

    public Long getScenicId() {
        return scenicId;
    }

    public void setScenicId(Long scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
