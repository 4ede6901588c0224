package com.albetec.travel.model;

import java.io.Serializable;

public class UserTravelParam implements Serializable {

    private UserTravel userTravel;

    public UserTravelParam() {
    }

    public UserTravel getUserTravel() {
        return userTravel;
    }

    public void setUserTravel(UserTravel userTravel) {
        this.userTravel = userTravel;
    }
}
