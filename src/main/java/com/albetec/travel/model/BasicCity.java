package com.albetec.travel.model;

import java.io.Serializable;

public class BasicCity implements Serializable {

    private Long cityId;
    private String cityName;
    private String cityImage;
    private String cityGuide;
    private String temperature;
    private String currentDate;
    private Integer voiceNum;
    private Integer scenicNum;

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

    public String getCityGuide() {
        return cityGuide;
    }

    public void setCityGuide(String cityGuide) {
        this.cityGuide = cityGuide;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public Integer getVoiceNum() {
        return voiceNum;
    }

    public void setVoiceNum(Integer voiceNum) {
        this.voiceNum = voiceNum;
    }

    public Integer getScenicNum() {
        return scenicNum;
    }

    public void setScenicNum(Integer scenicNum) {
        this.scenicNum = scenicNum;
    }
}
