/*
 * Bundles a boxed user id, which may be null, and a user name with a primitive flag, havaPay, that
 * starts false rather than null.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class SentUserParam implements Serializable {

    private Long userId;
    private String userName;
    private boolean havaPay;

    public SentUserParam() {
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isHavaPay() {
        return havaPay;
    }

    public void setHavaPay(boolean havaPay) {
        this.havaPay = havaPay;
    }
}
