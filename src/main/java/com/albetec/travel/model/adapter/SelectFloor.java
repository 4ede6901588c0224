/*
 * Pairs a floor number with the name shown for it. There is no no-argument constructor, so both
 * values must be given when an instance is created.
 */
package com.albetec.travel.model.adapter;

import java.io.Serializable;

public class SelectFloor implements Serializable {

    private int floor;
    private String floorName;

    public SelectFloor(int floor, String floorName) {
        this.floor = floor;
        this.floorName = floorName;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
}
