/*
 * Serializable holder for a friend entry: user id, nick name, photo string, a letter string and a
 * selected flag, with a no-argument constructor that leaves every field at its default.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class MyFriend implements Serializable {

    private Long userId;
    private String nickName;
    private String userPhoto;
    private String letter;
    /**
     * selected is a primitive boolean, so it starts false, unlike the object fields, which start
     * null.
     */
    private boolean selected;

    public MyFriend() {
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

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
