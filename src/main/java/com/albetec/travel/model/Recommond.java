/*
 * Describes one recommendation entry: its id, an image file id, a name, a description, a type
 * code, and a guide package id or attraction id. It is a plain Serializable bean, not a
 * SugarRecord.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class Recommond implements Serializable {

    /**
     * The id field has the same name as the class, so its accessors are getRecommond and
     * setRecommond.
     */
    private Long recommond;//id

    private Long fileId;//推荐图片Id

    private Long guidePackageId;//导游包Id

    private String name;//推荐名字

    private String desription;//描述

    /**
     * No code ties type to which id is filled in, so guidePackageId and attractioinId can both be
     * set, or both be null, whatever the type value is.
     */
    private Integer type;//类型 0 导游包 1 景区

    private Long attractioinId;//景区Id

    public Long getRecommond() {
        return recommond;
    }

    public void setRecommond(Long recommond) {
        this.recommond = recommond;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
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

    public String getDesription() {
        return desription;
    }

    public void setDesription(String desription) {
        this.desription = desription;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getAttractioinId() {
        return attractioinId;
    }

    public void setAttractioinId(Long attractioinId) {
        this.attractioinId = attractioinId;
    }
}
