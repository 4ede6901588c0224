/*
 * Extends Scenic with objects and counts for showing a scenic area: its City, a User, an AppFile,
 * a cover image URL, want-to-go and have-been counts, a find-a-guide flag, the viewer's have-been
 * and want-to-go flags, and a list of guide package summaries. It declares neither Serializable
 * nor SugarRecord itself, so whether it has those abilities depends on Scenic.
 */
package com.albetec.travel.model;

import java.util.List;

public class ScenicExtend extends Scenic {

    private City city;

    private User user;

    private AppFile appFile;

    private String scenicImgUrl;//景区封面

    private Integer wantGoNum;//想去数量

    private Integer haveBeenNum;//去过数量

    private Integer haveFind;//是否找导游 1

    /**
     * The getter returns the stored list itself, so a caller's edits change this object's list. It
     * returns null when no list was set.
     */
    private List<GuidePackgeResponse> guidePackgeResponses;//景点导程包列表

    /**
     * These flags are Integer rather than boolean, so null is a third state beside 0 and 1.
     * Comparing a null flag with an int literal using == unboxes it and throws
     * NullPointerException.
     */
    private Integer havaGo;//是否已经去过 0 否 1 是

    private Integer haveWantGo;//想要去 0 否 1 是

    public AppFile getAppFile() {
        return appFile;
    }

    public void setAppFile(AppFile appFile) {
        this.appFile = appFile;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Integer getWantGoNum() {
        return wantGoNum;
    }

    public void setWantGoNum(Integer wantGoNum) {
        this.wantGoNum = wantGoNum;
    }

    public Integer getHaveBeenNum() {
        return haveBeenNum;
    }

    public void setHaveBeenNum(Integer haveBeenNum) {
        this.haveBeenNum = haveBeenNum;
    }

    public String getScenicImgUrl() {
        return scenicImgUrl;
    }

    public void setScenicImgUrl(String scenicImgUrl) {
        this.scenicImgUrl = scenicImgUrl;
    }

    public Integer getHaveFind() {
        return haveFind;
    }

    public void setHaveFind(Integer haveFind) {
        this.haveFind = haveFind;
    }

    public List<GuidePackgeResponse> getGuidePackgeResponses() {
        return guidePackgeResponses;
    }

    public void setGuidePackgeResponses(List<GuidePackgeResponse> guidePackgeResponses) {
        this.guidePackgeResponses = guidePackgeResponses;
    }

    public Integer getHavaGo() {
        return havaGo;
    }

    public void setHavaGo(Integer havaGo) {
        this.havaGo = havaGo;
    }

    public Integer getHaveWantGo() {
        return haveWantGo;
    }

    public void setHaveWantGo(Integer haveWantGo) {
        this.haveWantGo = haveWantGo;
    }
}
