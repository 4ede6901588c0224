/*
 * Describes one floor image: the file id, a separate point image id, the floor number, the source
 * width and height, and the attraction it shows. It is Serializable but does not extend
 * SugarRecord, unlike the persisted records in this package.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class Legend implements Serializable {
    //楼层图id
    private Long legendId;
    //文件id
    private Long fileId;
    //楼层数(0为平面)
    private Integer floor;
    //原文件宽度
    private Double width;
    //原文件高度
    private Double height;
    //呢愣图点图id
    private Long pointImgId;
    //出现景点（应该就一个）
    private Long pAttractionsId;

    public Long getLegendId() {
        return legendId;
    }

    public void setLegendId(Long legendId) {
        this.legendId = legendId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Integer getFloor() {
        return floor;
    }

    /**
     * Floor 0 marks a flat plan per the field note; the setter accepts any Integer, including
     * negatives and null.
     */
    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public Long getpAttractionsId() {
        return pAttractionsId;
    }

    public void setpAttractionsId(Long pAttractionsId) {
        this.pAttractionsId = pAttractionsId;
    }

    public Long getPointImgId() {
        return pointImgId;
    }

    public void setPointImgId(Long pointImgId) {
        this.pointImgId = pointImgId;
    }

    public Double getWidth() {
        return width;
    }

    /**
     * width and height are Double and unchecked, so a zero or null value reaches any caller that
     * divides by them.
     */
    public void setWidth(Double width) {
        this.width = width;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }
}
