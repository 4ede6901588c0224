/*
 * Holds one route through a scenic area: its name, a time text, a description and the attractions
 * on it in list order, plus a selected flag.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class ScenicRouteResponse implements Serializable {

    private String name;
    private String time;
    private String discription;
    private List<Attractions> attractions;
    /**
     * This field is primitive, so a new route reads false until setSelected is called, and unlike
     * the other fields it is never null.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public List<Attractions> getAttractions() {
        return attractions;
    }

    public void setAttractions(List<Attractions> attractions) {
        this.attractions = attractions;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
