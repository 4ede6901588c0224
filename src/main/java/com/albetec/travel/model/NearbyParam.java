/*
 * Bundles the criteria for a nearby search: a gender filter, a scope type with a scenic id or city
 * name, the centre of the user's map as longitude and latitude, a search radius, and the
 * requesting user's id. Every field is boxed, so any field left unset stays null and must be
 * checked before unboxing.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class NearbyParam implements Serializable {

    private Integer gender;//性别

    private Long scenicId;//景区id
    /**
     * Nothing here ties type to the other fields, so type 1 with a null cityName, or type 0
     * without a scenicId, is accepted as it stands.
     */
    private Integer type;//0景区 1 城市 2 自定义
    private String cityName;//城市名字
    /**
     * Longitude is declared before latitude, so copy values in by name rather than by position to
     * avoid swapping the two coordinates.
     */
    private Double userCenterLng;//用户地图的经度
    private Double userCenterLat;//用户地图的纬度
    private Double distance;//寻找半径
    private Long selfUserId;

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Long getScenicId() {
        return scenicId;
    }

    public void setScenicId(Long scenicId) {
        this.scenicId = scenicId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Double getUserCenterLng() {
        return userCenterLng;
    }

    public void setUserCenterLng(Double userCenterLng) {
        this.userCenterLng = userCenterLng;
    }

    public Double getUserCenterLat() {
        return userCenterLat;
    }

    public void setUserCenterLat(Double userCenterLat) {
        this.userCenterLat = userCenterLat;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Long getSelfUserId() {
        return selfUserId;
    }

    public void setSelfUserId(Long selfUserId) {
        this.selfUserId = selfUserId;
    }
}
