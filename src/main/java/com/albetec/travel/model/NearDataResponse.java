/*
 * Serializable result row for nearby data: an id, an int data type, a name, BigDecimal coordinates
 * and a Double distance, filled field by field after the no-argument constructor.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class NearDataResponse implements Serializable {

    private Long id;
    /**
     * dataType is a primitive int, so it reads 0 when never set rather than null, unlike id and
     * distance.
     */
    private int dataType;
    private String name;
    private BigDecimal lat;
    private BigDecimal lng;
    private Double distance;

    public NearDataResponse() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public BigDecimal getLng() {
        return lng;
    }

    public void setLng(BigDecimal lng) {
        this.lng = lng;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }
}
