/*
 * Holds one row of an income ranking: the user's id, nickname and photo address, and the income as
 * a boxed Double. The income stays null until set, and GuideHelper.formatPrice(Double) can print
 * it with two decimals.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class UserIncomeRankingList implements Serializable {

    private Long userId;
    private String nickName;
    private String photo;
    private Double income;

    public UserIncomeRankingList() {
    }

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

    public Double getIncome() {
        return income;
    }

    public void setIncome(Double income) {
        this.income = income;
    }
}
