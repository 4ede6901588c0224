/*
 * Saves one local play record per Sugar ORM row: where it was played (scenic area, attraction,
 * guide package), when, under what name, and a visited flag. The ids are boxed Longs that stay
 * null when not set, while visited is an int that reads 0 until set.
 */
package com.albetec.travel.model.local;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * 本地播放的记录
 */
public class PlayHistory extends SugarRecord implements Serializable {

    /**
     * 景区id
     */
    private Long scenicId;

    /**
     * 景点id
     */
    private Long attractionsId;

    /**
     * 导游包id
     */
    private Long guidePackageId;

    /**
     * 播放的时间
     */
    private Date playDate;

    /**
     * 名称
     */
    private String name;

    /**
     * 是否在景区内被访问
     */
    private int visited;

    public Long getScenicId() {
        return scenicId;
    }

    public void setScenicId(Long scenicId) {
        this.scenicId = scenicId;
    }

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

    /**
     * java.util.Date is mutable, and the getter returns the stored object, so changing that object
     * changes this record.
     */
    public Date getPlayDate() {
        return playDate;
    }

    public void setPlayDate(Date playDate) {
        this.playDate = playDate;
    }

    public int getVisited() {
        return visited;
    }

    public void setVisited(int visited) {
        this.visited = visited;
    }
}
