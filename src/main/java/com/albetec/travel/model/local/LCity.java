/*
 * Represents one city in a country, state and city list. It has a Long id, and its city, state and
 * country ids are kept as Strings. stateId and countryId link it to an LState and an LCountry by
 * equal text, not by object reference.
 */
package com.albetec.travel.model.local;

import java.io.Serializable;

public class LCity implements Serializable {

    private Long id;
    private String cityId;
    private String cityName;
    private String stateId;
    private String countryId;

    public LCity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
