/*
 * Describes one jump target tied to a release: the release id, a platform type, the jump type and
 * path, and a logo URL.
 */
package com.albetec.travel.model;

/**
 * 广告跳转
 */
public class LoadItem {
    /**
     * An identifier field that shares the class name apart from case; its accessors are
     * getLoadItem and setLoadItem.
     */
    private Long loadItem;
    //版本id
    private Long editionId;
    //平台类型 0 苹果 1安卓
    private Integer platformType;
    //跳转类
    private String loadType;
    //跳转路径
    private String loadUrl;
    //通知图标logo
    private String logoUrl;

    public Long getLoadItem() {
        return loadItem;
    }

    public void setLoadItem(Long loadItem) {
        this.loadItem = loadItem;
    }

    public Long getEditionId() {
        return editionId;
    }

    public void setEditionId(Long editionId) {
        this.editionId = editionId;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Integer getPlatformType() {
        return platformType;
    }

    /**
     * By the field note 0 is Apple and 1 is Android; other values and null are stored unchanged.
     */
    public void setPlatformType(Integer platformType) {
        this.platformType = platformType;
    }
}
