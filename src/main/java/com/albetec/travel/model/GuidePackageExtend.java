/*
 * Extends GuidePackage with counts for attractions, facilities, comments and tourists, a grade
 * value, a display file and the owning user, so a package and its summary figures pass around as
 * one Serializable object.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class GuidePackageExtend extends GuidePackage implements Serializable{
    
    //景点数量
    private Integer attractionsNum;
    //附属设施数量
    private Integer facilityNum;
    //评论数量
    private Integer commentNum;
    //出游人数
    private Integer touristsNum;
    //级别数
    private Double gradeNum;
    //展示图
    private AppFile appFile;
    /**
     * Serializing this object also writes user and appFile, so both of those classes must be
     * Serializable for that to succeed.
     */
    private User user;
    /**
     * userName is held apart from user; nothing here keeps the two consistent.
     */
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getAttractionsNum() {
        return attractionsNum;
    }

    public void setAttractionsNum(Integer attractionsNum) {
        this.attractionsNum = attractionsNum;
    }

    public Integer getFacilityNum() {
        return facilityNum;
    }

    public void setFacilityNum(Integer facilityNum) {
        this.facilityNum = facilityNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getTouristsNum() {
        return touristsNum;
    }

    /**
     * The counts are boxed Integer values that stay null until set, so a caller summing them must
     * check for null first.
     */
    public void setTouristsNum(Integer touristsNum) {
        this.touristsNum = touristsNum;
    }

    public Double getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(Double gradeNum) {
        this.gradeNum = gradeNum;
    }

    public AppFile getAppFile() {
        return appFile;
    }

    public void setAppFile(AppFile appFile) {
        this.appFile = appFile;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
