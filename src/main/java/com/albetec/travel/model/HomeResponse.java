/*
 * Bundles three lists, of scenic, myself-attraction and user responses, into one Serializable
 * object that only stores and returns them.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class HomeResponse implements Serializable {
    /**
     * Serializing this object writes every element of all three lists, so their element types and
     * list classes must be Serializable.
     */
    private List<ScenicResponce> scenicResponces;
    private List<MyselfAttractionResponse> myselfAttractionResponses;
    private List<UserResponse> userResponses;

    public List<UserResponse> getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(List<UserResponse> userResponses) {
        this.userResponses = userResponses;
    }

    public List<ScenicResponce> getScenicResponces() {
        return scenicResponces;
    }

    public void setScenicResponces(List<ScenicResponce> scenicResponces) {
        this.scenicResponces = scenicResponces;
    }

    public List<MyselfAttractionResponse> getMyselfAttractionResponses() {
        return myselfAttractionResponses;
    }

    public void setMyselfAttractionResponses(List<MyselfAttractionResponse> myselfAttractionResponses) {
        this.myselfAttractionResponses = myselfAttractionResponses;
    }
}
