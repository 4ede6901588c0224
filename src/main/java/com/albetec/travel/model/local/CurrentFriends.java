/*
 * Stored through SugarRecord, one row per friend, with the owner's userId next to the friend's id,
 * name and photo address. Because of the userId, friends of several users can share one table and
 * still be told apart.
 */
package com.albetec.travel.model.local;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 当前用户的好友（融云会话显示用）；id 为好友的用户id
 */
public class CurrentFriends extends SugarRecord implements Serializable {

    private Long userId;
    private Long friendId;
    private String friendName;
    private String friendPhoto;

    public CurrentFriends() {
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getFriendId() {
        return friendId;
    }

    public void setFriendId(Long friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendPhoto() {
        return friendPhoto;
    }

    public void setFriendPhoto(String friendPhoto) {
        this.friendPhoto = friendPhoto;
    }
}
