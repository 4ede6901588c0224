/*
 * Serializable holder for an attraction record keyed by its own id plus scenic, city, attraction
 * property and file ids, with name, description and music URL strings and a BigDecimal
 * latitude/longitude. The no-argument constructor leaves everything null; fields are then set one
 * by one through setters with no checks.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class MyselfAttraction implements Serializable {

    private Long myselfAttractionId;
    private Long scenicId;
    private Long cityId;
    private Long attractionPropertyId;
    /**
     * The ids are boxed Long, so any of them can be null and must be checked before unboxing.
     */
    private Long fileId;
    private String name;
    private String description;
    private String musicUrl;
    /**
     * BigDecimal keeps the coordinates as exact decimals; converting them to double for distance
     * math, for example with doubleValue(), can lose digits.
     */
    private BigDecimal lat;
    private BigDecimal lng;

    public MyselfAttraction() {
    }

    public Long getMyselfAttractionId() {
        return myselfAttractionId;
    }

    public void setMyselfAttractionId(Long myselfAttractionId) {
        this.myselfAttractionId = myselfAttractionId;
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

    public Long getAttractionPropertyId() {
        return attractionPropertyId;
    }

    public void setAttractionPropertyId(Long attractionPropertyId) {
        this.attractionPropertyId = attractionPropertyId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public BigDecimal getLng() {
        return lng;
    }

    public void setLng(BigDecimal lng) {
        this.lng = lng;
    }
}
