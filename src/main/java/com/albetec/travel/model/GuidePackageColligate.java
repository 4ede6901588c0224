/*
 * Serializable holder summarising a guide package for display: id, name, image, scenic name and
 * author strings, a price, and three integer counts. Every member is a plain field with a getter
 * and setter and no logic, so each may be null.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class GuidePackageColligate implements Serializable {

    private Long guidePackageId;
    private String guidePackageName;
    private String guidePackageImage;
    private String scenicName;
    private String author;
    /**
     * price is a String rather than a number, so any arithmetic on it needs the caller to parse it
     * first, and it may hold any text.
     */
    private String price;
    /**
     * attractionNum, musicNum and facilityNum are boxed Integer and null until set, so unboxing
     * one without a check throws NullPointerException.
     */
    private Integer attractionNum;
    private Integer musicNum;
    private Integer facilityNum;

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
    }

    public String getGuidePackageName() {
        return guidePackageName;
    }

    public void setGuidePackageName(String guidePackageName) {
        this.guidePackageName = guidePackageName;
    }

    public String getGuidePackageImage() {
        return guidePackageImage;
    }

    public void setGuidePackageImage(String guidePackageImage) {
        this.guidePackageImage = guidePackageImage;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Integer getAttractionNum() {
        return attractionNum;
    }

    public void setAttractionNum(Integer attractionNum) {
        this.attractionNum = attractionNum;
    }

    public Integer getMusicNum() {
        return musicNum;
    }

    public void setMusicNum(Integer musicNum) {
        this.musicNum = musicNum;
    }

    public Integer getFacilityNum() {
        return facilityNum;
    }

    public void setFacilityNum(Integer facilityNum) {
        this.facilityNum = facilityNum;
    }
}
