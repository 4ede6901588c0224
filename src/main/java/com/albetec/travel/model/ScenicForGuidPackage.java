/*
 * Adds to Scenic a music URL string and its size as an Integer. RecommondResponce keeps its image
 * size as a Long. Serializable is declared here for the whole object.
 */
package com.albetec.travel.model;

import java.io.Serializable;

/**导游-- 景点**/
public class ScenicForGuidPackage extends Scenic implements Serializable {

    private String scenicMusicUrl;

    private Integer scenicMusicUrlSize;

    public String getScenicMusicUrl() {
        return scenicMusicUrl;
    }

    public void setScenicMusicUrl(String scenicMusicUrl) {
        this.scenicMusicUrl = scenicMusicUrl;
    }

    public Integer getScenicMusicUrlSize() {
        return scenicMusicUrlSize;
    }

    public void setScenicMusicUrlSize(Integer scenicMusicUrlSize) {
        this.scenicMusicUrlSize = scenicMusicUrlSize;
    }
}
