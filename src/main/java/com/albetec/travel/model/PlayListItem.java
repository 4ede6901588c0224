/*
 * Serializable entry describing one item in a play list: ids for the play list, media and queue, a
 * type, title, image and music URL, the ids of the city, scenic, guide package, attraction and
 * self view spot it belongs to, a coordinate pair, four flags and a page number. The no-argument
 * constructor leaves object fields null and primitives at 0 or false; all values are then assigned
 * through setters with no checks or cross-field rules.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class PlayListItem implements Serializable {

    private Long playListId;
    /**
     * mediaId and queueId are Strings while playListId is a Long, so the three ids are separate
     * values with no link enforced here.
     */
    private String mediaId;
    private String queueId;
    /**
     * type is a plain int with no set of allowed values checked here, so any int can be stored.
     */
    private int type;
    private String title;
    private String imgUrl;
    private String musicUrl;
    /**
     * These five ids are boxed Long and each may be null, so unboxing one needs a null check.
     */
    private Long cityId;
    private Long scenicId;
    private Long guidePackageId;
    private Long attractionsId;
    private Long selfViewSpotId;
    /**
     * lat and lng are primitive doubles, so an unset coordinate reads 0.0 rather than null and
     * cannot be told apart from a real zero.
     */
    private double lat;
    private double lng;
    private boolean buy;
    private boolean play;
    private boolean auto;
    private boolean showPop;
    /**
     * page is an int starting at 0, and nothing here limits its range.
     */
    private int page;

    public PlayListItem() {
    }

    public Long getPlayListId() {
        return playListId;
    }

    public void setPlayListId(Long playListId) {
        this.playListId = playListId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public Long getScenicId() {
        return scenicId;
    }

    public void setScenicId(Long scenicId) {
        this.scenicId = scenicId;
    }

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
    }

    public Long getAttractionsId() {
        return attractionsId;
    }

    public void setAttractionsId(Long attractionsId) {
        this.attractionsId = attractionsId;
    }

    public Long getSelfViewSpotId() {
        return selfViewSpotId;
    }

    public void setSelfViewSpotId(Long selfViewSpotId) {
        this.selfViewSpotId = selfViewSpotId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public boolean isShowPop() {
        return showPop;
    }

    public void setShowPop(boolean showPop) {
        this.showPop = showPop;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
