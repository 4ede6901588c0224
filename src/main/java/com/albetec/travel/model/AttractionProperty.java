package com.albetec.travel.model;

import java.io.Serializable;

public class AttractionProperty implements Serializable {

    private Long attractionPropertyId;
    private String name;
    private String imgUrlNormal;

    public Long getAttractionPropertyId() {
        return attractionPropertyId;
    }

    public void setAttractionPropertyId(Long attractionPropertyId) {
        this.attractionPropertyId = attractionPropertyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrlNormal() {
        return imgUrlNormal;
    }

    public void setImgUrlNormal(String imgUrlNormal) {
        this.imgUrlNormal = imgUrlNormal;
    }
}
