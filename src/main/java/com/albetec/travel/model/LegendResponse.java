/*
 * Extends Legend with what a client needs to draw a floor: the attractions on it, the plan image
 * URL and its size, and a point image URL and its size.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class LegendResponse extends Legend implements Serializable{
    //出现景点
    private List<AttractionsResponse> attractionsResponses;
    /**
     * Image address for the plan; legendImgSize holds its size separately, and the two are not
     * checked against each other.
     */
    private String legendImg;
    //为图片大小
    private Long legendImgSize;
    //正点图片
    private String pointLegendImg;
    //正点图片大小
    private Long pointLegendImgSize;

    public String getLegendImg() {
        return legendImg;
    }

    public void setLegendImg(String legendImg) {
        this.legendImg = legendImg;
    }

    public Long getLegendImgSize() {
        return legendImgSize;
    }

    public void setLegendImgSize(Long legendImgSize) {
        this.legendImgSize = legendImgSize;
    }

    /**
     * Returns the stored list reference, so changes the caller makes to it show up here.
     */
    public List<AttractionsResponse> getAttractionsResponses() {
        return attractionsResponses;
    }

    public void setAttractionsResponses(List<AttractionsResponse> attractionsResponses) {
        this.attractionsResponses = attractionsResponses;
    }

    public String getPointLegendImg() {
        return pointLegendImg;
    }

    public void setPointLegendImg(String pointLegendImg) {
        this.pointLegendImg = pointLegendImg;
    }

    public Long getPointLegendImgSize() {
        return pointLegendImgSize;
    }

    public void setPointLegendImgSize(Long pointLegendImgSize) {
        this.pointLegendImgSize = pointLegendImgSize;
    }
}
