/*
 * Heads one user travel with its own id, the owning user's id, a name and a creation Date.
 * UserTravelParam sends it together with its TravelItem list, and each TravelItem carries a
 * userTravelId field of the same Long type.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.Date;

public class UserTravel implements Serializable {

    private Long userTravelId;
    private Long userId;
    private String name;
    private Date createDate;

    public UserTravel() {
    }

    public Long getUserTravelId() {
        return userTravelId;
    }

    public void setUserTravelId(Long userTravelId) {
        this.userTravelId = userTravelId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
