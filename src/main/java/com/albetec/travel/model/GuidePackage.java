/*
 * Serializable holder for a guide package: its id, name, discription and version strings, an
 * integer score, the ids of a user and a scenic, and scenic and city name strings carried
 * alongside those ids. Every member is a plain field with a getter and setter; there are no
 * checks, defaults or derived values, so any field may be null.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class GuidePackage implements Serializable {

    private Long guidePackageId;
    private String name;
    private String discription;
    /**
     * version is a String, so any numeric reading of it is left to the caller.
     */
    private String version;
    private Integer score;
    private Long userId;
    private Long scenicId;
    /**
     * scenicName and cityName are stored independently of scenicId; nothing here keeps them
     * consistent with each other.
     */
    private String scenicName;
    private String cityName;

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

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
}
