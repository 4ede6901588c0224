/*
 * Holds the profile of one user. It is kept both as a data bean and, through SugarRecord, as a row
 * of the local database with one column per field. SugarRecord also gives the row an id of its
 * own, separate from userId. The shown code reads the current user from
 * ZHYApplication.getCurrentUser(), where null means nobody is logged in.
 * GuideHelper.isDownloadAllowed looks up the SystemSetting whose id is this user's userId, or 0
 * when there is no user.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户；本地保存当前用户时 id 设为 userId
 */
public class User extends SugarRecord implements Serializable {

    /**
     * GuideHelper uses this value as the key of the user's SystemSetting row, so changing it on
     * the saved current user points the download setting at another row.
     */
    private Long userId;
    private String nickname;
    private String photo;
    private Integer gender;
    private Date birthdate;
    private String mobile;
    private String cityName;
    private String professional;
    private String selfIntroduce;
    /**
     * Hobbies and albums are held as single Strings rather than lists, so whatever code joins
     * several values into one text also decides how they are split back.
     */
    private String myHobbys;
    private String createHobbys;
    private String myAlbums;
    /**
     * The amount is a boxed Double. GuideHelper.formatPrice(Double) can show such a value with two
     * decimals, for example 12.5 as "12.50", and shows null as "0.00".
     */
    private Double monney;
    /**
     * beFound and the start values are Integers rather than ints, so a user loaded without them
     * keeps null. Check them for null before unboxing, as GuideHelper does for its own Integer
     * flags.
     */
    private Integer beFound;
    private Integer startCity;
    private Integer startProfessional;
    private Integer startHobby;
    private Integer startImage;
    private Integer startAchievement;
    private Integer startMakeAchievement;
    /**
     * Both tokens are plain fields, so saving the user through SugarRecord writes them into the
     * local table with the other columns.
     */
    private String token;
    private String ryToken;

    public User() {
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProfessional() {
        return professional;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getSelfIntroduce() {
        return selfIntroduce;
    }

    public void setSelfIntroduce(String selfIntroduce) {
        this.selfIntroduce = selfIntroduce;
    }

    public String getMyHobbys() {
        return myHobbys;
    }

    public void setMyHobbys(String myHobbys) {
        this.myHobbys = myHobbys;
    }

    public String getCreateHobbys() {
        return createHobbys;
    }

    public void setCreateHobbys(String createHobbys) {
        this.createHobbys = createHobbys;
    }

    public String getMyAlbums() {
        return myAlbums;
    }

    public void setMyAlbums(String myAlbums) {
        this.myAlbums = myAlbums;
    }

    public Double getMonney() {
        return monney;
    }

    public void setMonney(Double monney) {
        this.monney = monney;
    }

    public Integer getBeFound() {
        return beFound;
    }

    public void setBeFound(Integer beFound) {
        this.beFound = beFound;
    }

    public Integer getStartCity() {
        return startCity;
    }

    public void setStartCity(Integer startCity) {
        this.startCity = startCity;
    }

    public Integer getStartProfessional() {
        return startProfessional;
    }

    public void setStartProfessional(Integer startProfessional) {
        this.startProfessional = startProfessional;
    }

    public Integer getStartHobby() {
        return startHobby;
    }

    public void setStartHobby(Integer startHobby) {
        this.startHobby = startHobby;
    }

    public Integer getStartImage() {
        return startImage;
    }

    public void setStartImage(Integer startImage) {
        this.startImage = startImage;
    }

    public Integer getStartAchievement() {
        return startAchievement;
    }

    public void setStartAchievement(Integer startAchievement) {
        this.startAchievement = startAchievement;
    }

    public Integer getStartMakeAchievement() {
        return startMakeAchievement;
    }

    public void setStartMakeAchievement(Integer startMakeAchievement) {
        this.startMakeAchievement = startMakeAchievement;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }
}
