/*
 * Carries unread-message counts for six channels (system, on-site traveler, city, scenic, guide
 * package and user) as separate Integer fields. It keeps no total, so a caller that shows a single
 * badge must add the fields itself. It must treat a null field as unset, because adding a null
 * Integer throws NullPointerException on unboxing. It is neither a SugarRecord nor Serializable.
 */
package com.albetec.travel.model;

public class NoReadMessageExtend {

    /**
     * These are plain counts with no bounds check, so a negative or null value passes through the
     * setters unchanged.
     */
    private Integer systemNoReadNumber;//系统消息推送

    private Integer travelerNoReadNumber;//现场导游私信消息(合到现场导游中)

    private Integer cityNoReadNumber;//城市动态消息推送

    private Integer scenicNoReadNumber;//景点消息推送消息

    private Integer guidPackageNoReadNumber;//导游包通知

    private Integer userNoReadNumber;//好友消息消息

    public Integer getSystemNoReadNumber() {
        return systemNoReadNumber;
    }

    public void setSystemNoReadNumber(Integer systemNoReadNumber) {
        this.systemNoReadNumber = systemNoReadNumber;
    }

    public Integer getTravelerNoReadNumber() {
        return travelerNoReadNumber;
    }

    public void setTravelerNoReadNumber(Integer travelerNoReadNumber) {
        this.travelerNoReadNumber = travelerNoReadNumber;
    }

    public Integer getCityNoReadNumber() {
        return cityNoReadNumber;
    }

    public void setCityNoReadNumber(Integer cityNoReadNumber) {
        this.cityNoReadNumber = cityNoReadNumber;
    }

    public Integer getScenicNoReadNumber() {
        return scenicNoReadNumber;
    }

    public void setScenicNoReadNumber(Integer scenicNoReadNumber) {
        this.scenicNoReadNumber = scenicNoReadNumber;
    }

    public Integer getGuidPackageNoReadNumber() {
        return guidPackageNoReadNumber;
    }

    public void setGuidPackageNoReadNumber(Integer guidPackageNoReadNumber) {
        this.guidPackageNoReadNumber = guidPackageNoReadNumber;
    }

    public Integer getUserNoReadNumber() {
        return userNoReadNumber;
    }

    public void setUserNoReadNumber(Integer userNoReadNumber) {
        this.userNoReadNumber = userNoReadNumber;
    }
}
