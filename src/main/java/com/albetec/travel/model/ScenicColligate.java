/*
 * Serializable summary of a scenic for display: id, scenic name, a separate show name, an image
 * string and a description, each stored and returned as set, with no defaults beyond null.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class ScenicColligate implements Serializable {

    private Long scenicId;
    private String scenicName;
    /**
     * showName is kept apart from scenicName, and nothing here fills one from the other when it is
     * null.
     */
    private String showName;
    private String scenicImage;
    private String description;

    public Long getScenicId() {
        return scenicId;
    }

    public void setScenicId(Long scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getScenicImage() {
        return scenicImage;
    }

    public void setScenicImage(String scenicImage) {
        this.scenicImage = scenicImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
