/*
 * Holds one entry of a user travel: the id of the travel it belongs to, a file id, an image
 * address and text content. UserTravelParam carries a list of these next to one UserTravel, which
 * has a userTravelId field of the same Long type.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class TravelItem implements Serializable {

    private Long userTravelId;
    private Long fileId;
    private String travelItemImg;
    private String content;

    public TravelItem() {
    }

    public Long getUserTravelId() {
        return userTravelId;
    }

    public void setUserTravelId(Long userTravelId) {
        this.userTravelId = userTravelId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getTravelItemImg() {
        return travelItemImg;
    }

    public void setTravelItemImg(String travelItemImg) {
        this.travelItemImg = travelItemImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
