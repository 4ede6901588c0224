/*
 * Describes a user with a position: a name, a photo address, and a latitude and longitude. The
 * coordinates are boxed Doubles, so an unset position is null and must be checked before unboxing.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class UserResponse implements Serializable {

    private String username;
    private String photo;
    private Double lat;
    private Double lng;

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

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
