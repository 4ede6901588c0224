package com.albetec.travel.model;

import java.io.Serializable;

public class AttractionProperty implements Serializable {

    private String name;
    private String imgUrlNormal;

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
