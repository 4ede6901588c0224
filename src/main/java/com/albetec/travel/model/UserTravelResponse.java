/*
 * Extends UserTravel with one extra field, the image of a travel post, kept as a plain string.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class UserTravelResponse extends UserTravel implements Serializable{

    /**
     * 动态图片
     */
    private String userTravelImg;

    public String getUserTravelImg() {
        return userTravelImg;
    }

    public void setUserTravelImg(String userTravelImg) {
        this.userTravelImg = userTravelImg;
    }
}
