/*
 * Serializable holder for one nearby user entry: user id, nick name, photo, integer gender,
 * birthdate, self-introduction text, distance, an addition Date and a check flag. Fields are set
 * and read directly through accessors; object fields start null and check starts false.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.Date;

public class NearFirendsResponse implements Serializable {

    private Long userId;
    private String nickName;
    private String photo;
    /**
     * gender is a boxed Integer with no range enforced here, so any value, or null, can be stored.
     */
    private Integer gender;
    /**
     * Both Date fields are stored by reference, so changing a Date after setting it also changes
     * what the getter returns.
     */
    private Date birthdate;
    private String selfIndroduce;
    private Double distance;
    private Date additionDate;
    private boolean check;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getSelfIndroduce() {
        return selfIndroduce;
    }

    public void setSelfIndroduce(String selfIndroduce) {
        this.selfIndroduce = selfIndroduce;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Date getAdditionDate() {
        return additionDate;
    }

    public void setAdditionDate(Date additionDate) {
        this.additionDate = additionDate;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
