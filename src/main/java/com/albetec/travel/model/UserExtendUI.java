/*
 * Extends User with the data for showing a profile: albums, two achievement lists, the friend flag
 * and another user's guide packages with progress. Every field is a reference that may be null,
 * and each setter stores the given list itself without copying it, so a later change to that list
 * shows here too.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class UserExtendUI extends User implements Serializable {

    private List<AlbumResponse> albums;

    /**
     * Both achievement lists hold plain Integer values as given; the code does not say what each
     * number means.
     */
    private List<Integer> myTravalAchievement;
    private List<Integer> myMakeAchievement;

    //检查是否好友（传入此参数时，会在此处返回是否为好友关系）：空 不是  1 是。该判断是查询被检查人和其内容发布者关系
    private Integer haveFriend;

    //他的带有进度的收藏包（自己不传）
    private List<MyGuidPackageResponse> userGuidPackageResponses;

    public List<AlbumResponse> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumResponse> albums) {
        this.albums = albums;
    }

    public List<Integer> getMyTravalAchievement() {
        return myTravalAchievement;
    }

    public void setMyTravalAchievement(List<Integer> myTravalAchievement) {
        this.myTravalAchievement = myTravalAchievement;
    }

    public List<Integer> getMyMakeAchievement() {
        return myMakeAchievement;
    }

    public void setMyMakeAchievement(List<Integer> myMakeAchievement) {
        this.myMakeAchievement = myMakeAchievement;
    }

    public Integer getHaveFriend() {
        return haveFriend;
    }

    public void setHaveFriend(Integer haveFriend) {
        this.haveFriend = haveFriend;
    }

    public List<MyGuidPackageResponse> getUserGuidPackageResponses() {
        return userGuidPackageResponses;
    }

    public void setUserGuidPackageResponses(List<MyGuidPackageResponse> userGuidPackageResponses) {
        this.userGuidPackageResponses = userGuidPackageResponses;
    }
}
