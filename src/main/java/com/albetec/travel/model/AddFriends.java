package com.albetec.travel.model;

import java.io.Serializable;
import java.util.Date;

public class AddFriends implements Serializable {

    private Long addFriendsId;
    private Long applyUserId;
    private String username;
    private String photo;
    private Integer gender;
    private Date birthday;
    private String remark;
    private Date applyDate;
    //1 已同意 -1 已拒绝 其他 等待验证
    private Integer state;

    public Long getAddFriendsId() {
        return addFriendsId;
    }

    public void setAddFriendsId(Long addFriendsId) {
        this.addFriendsId = addFriendsId;
    }

    public Long getApplyUserId() {
        return applyUserId;
    }

    public void setApplyUserId(Long applyUserId) {
        this.applyUserId = applyUserId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
