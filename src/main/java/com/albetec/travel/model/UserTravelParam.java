/*
 * Bundles one UserTravel with the TravelItem entries that belong to it, so both can be sent as one
 * object. Either part stays null until its setter is called.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class UserTravelParam implements Serializable {

    private UserTravel userTravel;
    private List<TravelItem> travelItems;

    public UserTravelParam() {
    }

    public UserTravel getUserTravel() {
        return userTravel;
    }

    public void setUserTravel(UserTravel userTravel) {
        this.userTravel = userTravel;
    }

    public List<TravelItem> getTravelItems() {
        return travelItems;
    }

    public void setTravelItems(List<TravelItem> travelItems) {
        this.travelItems = travelItems;
    }
}
