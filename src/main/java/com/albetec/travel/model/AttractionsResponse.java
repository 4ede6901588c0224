package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class AttractionsResponse extends Attractions implements Serializable, IDistance {

    private String discription;
    private String attractionsImg;
    private String musicUrl;
    //触发区域，坐标点列表的JSON
    private String area;
    private Integer attractionPropertyId;
    private String attractionPropertyImg;
    private Integer xPosition;
    private Integer yPosition;
    private List<LegendResponse> legends;
    private Float distance;

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getAttractionsImg() {
        return attractionsImg;
    }

    public void setAttractionsImg(String attractionsImg) {
        this.attractionsImg = attractionsImg;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getAttractionPropertyId() {
        return attractionPropertyId;
    }

    public void setAttractionPropertyId(Integer attractionPropertyId) {
        this.attractionPropertyId = attractionPropertyId;
    }

    public String getAttractionPropertyImg() {
        return attractionPropertyImg;
    }

    public void setAttractionPropertyImg(String attractionPropertyImg) {
        this.attractionPropertyImg = attractionPropertyImg;
    }

    public Integer getxPosition() {
        return xPosition;
    }

    public void setxPosition(Integer xPosition) {
        this.xPosition = xPosition;
    }

    public Integer getyPosition() {
        return yPosition;
    }

    public void setyPosition(Integer yPosition) {
        this.yPosition = yPosition;
    }

    public List<LegendResponse> getLegends() {
        return legends;
    }

    public void setLegends(List<LegendResponse> legends) {
        this.legends = legends;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }
}
