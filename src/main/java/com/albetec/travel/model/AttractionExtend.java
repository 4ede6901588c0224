package com.albetec.travel.model;

import java.io.Serializable;

public class AttractionExtend extends Attractions implements Serializable {

    private String cityName;
    private String scenicName;
    private String packageName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
