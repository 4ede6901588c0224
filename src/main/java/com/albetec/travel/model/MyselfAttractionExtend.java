/*
 * Adds two image strings, myselfImg and pointImg, to MyselfAttraction. If that parent is not
 * Serializable, Java serialization skips its fields and needs its no-argument constructor.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class MyselfAttractionExtend extends MyselfAttraction implements Serializable {

    private String myselfImg;

    private String pointImg;

    public String getMyselfImg() {
        return myselfImg;
    }

    public void setMyselfImg(String myselfImg) {
        this.myselfImg = myselfImg;
    }

    public String getPointImg() {
        return pointImg;
    }

    public void setPointImg(String pointImg) {
        this.pointImg = pointImg;
    }
}
