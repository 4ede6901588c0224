/*
 * Extends MyselfAttraction with an image URL position string and a myselfImg string.
 * MyselfAttractionExtend declares its own separate myselfImg, so the two subclasses share no
 * common field or accessor for it.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class MyselfAttractionResponse  extends MyselfAttraction implements Serializable {

    private String imgUrlPosition;

    private String myselfImg;


    public String getImgUrlPosition() {
        return imgUrlPosition;
    }

    public void setImgUrlPosition(String imgUrlPosition) {
        this.imgUrlPosition = imgUrlPosition;
    }

    public String getMyselfImg() {
        return myselfImg;
    }

    public void setMyselfImg(String myselfImg) {
        this.myselfImg = myselfImg;
    }
}
