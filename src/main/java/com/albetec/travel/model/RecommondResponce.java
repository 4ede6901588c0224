/*
 * Extends Recommond with an image URL string and that image's size as a Long. It inherits
 * Serializable from Recommond.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class RecommondResponce extends Recommond implements Serializable {

    private String imgUrl;//推荐图片

    private Long imgUrlSize;//推荐图片大小

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Long getImgUrlSize() {
        return imgUrlSize;
    }

    public void setImgUrlSize(Long imgUrlSize) {
        this.imgUrlSize = imgUrlSize;
    }
}
