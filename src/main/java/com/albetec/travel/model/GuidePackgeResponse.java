/*
 * Extends GuidePackage with what a client shows for one tour package: its attractions, an image
 * and its size, a pay state, counts of facilities, music, favourites and uses, a price, an update
 * state, must-play, must-eat and must-shop lists, a floor range, the city, the main scenic area
 * and a music URL. Every field stays null until set, and each accessor only reads or writes its
 * field, so the class enforces none of the state codes noted on the fields.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class GuidePackgeResponse extends GuidePackage implements Serializable {
    /*
    * 展示景点
    * */
    private List<AttractionsResponse> attractions;

    /**
     * URL of the package image; imgUrlSize below holds its size as a Long.
     */
    private String imgUrl;
    //图片大小
    private Long imgUrlSize;
    //景区数量
    private Integer attractionNum;
    //用户姓名
    private String userName;
    //金额是否支付 0未  1为以
    private Integer payState;
    //可收藏的设施数量
    private Integer facilityNum;
    //我的音乐数量
    private Integer musicNum;
    //可用更新包状态（1为更新过 0为可用更新 2为过期）
    private Integer updateState;
    //已收藏数量
    private Integer findNum;
    //可使用次数
    private Integer useNum;
    //支付
    private String price;
    //在售状态
    private Integer findState;
    //必玩必吃
    private List<RecommondResponce> mustPlay;
    /**
     * mustEat and mustShop hold the same RecommondResponce type as mustPlay, and each list is set
     * independently.
     */
    private List<RecommondResponce> mustEat;
    private List<RecommondResponce> mustShop;
    /**
     * minFloor and maxFloor are stored as given; nothing here checks that minFloor is not greater
     * than maxFloor.
     */
    private Integer minFloor;
    private Integer maxFloor;
    /**
     * Serializing this response also writes city, scenic and every element of the lists, so each
     * of those classes must be Serializable for that to succeed.
     */
    private City city;
    //主景区信息
    private ScenicForGuidPackage scenic;
    /**
     * Stored separately from scenic; setting one does not change the other.
     */
    private String scenicMusicUrl;

    public List<AttractionsResponse> getAttractions() {
        return attractions;
    }

    public void setAttractions(List<AttractionsResponse> attractions) {
        this.attractions = attractions;
    }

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

    public Integer getAttractionNum() {
        return attractionNum;
    }

    public void setAttractionNum(Integer attractionNum) {
        this.attractionNum = attractionNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getPayState() {
        return payState;
    }

    /**
     * By the field note 0 means unpaid and 1 means paid; any other Integer, or null, is stored
     * unchanged.
     */
    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    public Integer getFacilityNum() {
        return facilityNum;
    }

    public void setFacilityNum(Integer facilityNum) {
        this.facilityNum = facilityNum;
    }

    public Integer getMusicNum() {
        return musicNum;
    }

    public void setMusicNum(Integer musicNum) {
        this.musicNum = musicNum;
    }

    public Integer getUpdateState() {
        return updateState;
    }

    /**
     * Codes from the field note are 1 updated, 0 update available and 2 expired; the setter does
     * not check them.
     */
    public void setUpdateState(Integer updateState) {
        this.updateState = updateState;
    }

    public Integer getFindNum() {
        return findNum;
    }

    public void setFindNum(Integer findNum) {
        this.findNum = findNum;
    }

    public Integer getUseNum() {
        return useNum;
    }

    public void setUseNum(Integer useNum) {
        this.useNum = useNum;
    }

    public String getPrice() {
        return price;
    }

    /**
     * price is a String, so a caller that needs arithmetic must parse it, and parsing a
     * non-numeric value fails.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public Integer getFindState() {
        return findState;
    }

    public void setFindState(Integer findState) {
        this.findState = findState;
    }

    public List<RecommondResponce> getMustPlay() {
        return mustPlay;
    }

    public void setMustPlay(List<RecommondResponce> mustPlay) {
        this.mustPlay = mustPlay;
    }

    public List<RecommondResponce> getMustEat() {
        return mustEat;
    }

    public void setMustEat(List<RecommondResponce> mustEat) {
        this.mustEat = mustEat;
    }

    public List<RecommondResponce> getMustShop() {
        return mustShop;
    }

    public void setMustShop(List<RecommondResponce> mustShop) {
        this.mustShop = mustShop;
    }

    public Integer getMinFloor() {
        return minFloor;
    }

    public void setMinFloor(Integer minFloor) {
        this.minFloor = minFloor;
    }

    public Integer getMaxFloor() {
        return maxFloor;
    }

    public void setMaxFloor(Integer maxFloor) {
        this.maxFloor = maxFloor;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public ScenicForGuidPackage getScenic() {
        return scenic;
    }

    public void setScenic(ScenicForGuidPackage scenic) {
        this.scenic = scenic;
    }

    public String getScenicMusicUrl() {
        return scenicMusicUrl;
    }

    public void setScenicMusicUrl(String scenicMusicUrl) {
        this.scenicMusicUrl = scenicMusicUrl;
    }
}
