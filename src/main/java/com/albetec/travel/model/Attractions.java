package com.albetec.travel.model;

import java.io.Serializable;

public class Attractions implements Serializable {

    private Long attractionsId;
    private Long guidePackageId;
    private String name;
    private Double attractionsLat;
    private Double attractionsLng;

    public Long getAttractionsId() {
        return attractionsId;
    }

    public void setAttractionsId(Long attractionsId) {
        this.attractionsId = attractionsId;
    }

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

    public Double getAttractionsLat() {
        return attractionsLat;
    }

    public void setAttractionsLat(Double attractionsLat) {
        this.attractionsLat = attractionsLat;
    }

    public Double getAttractionsLng() {
        return attractionsLng;
    }

    public void setAttractionsLng(Double attractionsLng) {
        this.attractionsLng = attractionsLng;
    }
}
