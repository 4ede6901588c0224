package com.albetec.travel.model;

import java.io.Serializable;

public class AttractionsIdentifyResponse implements Serializable {

    private Long attractionId;
    private String attractionName;
    private String attractionImgUrl;

    public Long getAttractionId() {
        return attractionId;
    }

    public void setAttractionId(Long attractionId) {
        this.attractionId = attractionId;
    }

    public String getAttractionName() {
        return attractionName;
    }

    public void setAttractionName(String attractionName) {
        this.attractionName = attractionName;
    }

    public String getAttractionImgUrl() {
        return attractionImgUrl;
    }

    public void setAttractionImgUrl(String attractionImgUrl) {
        this.attractionImgUrl = attractionImgUrl;
    }
}
