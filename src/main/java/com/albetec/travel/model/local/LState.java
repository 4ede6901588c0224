/*
 * Represents a state or province, linked to its LCountry by countryId, that holds its cities as
 * plain Strings rather than LCity objects. toString returns only stateName, so it yields null when
 * no name was set.
 */
package com.albetec.travel.model.local;

import java.io.Serializable;
import java.util.List;

public class LState implements Serializable {

    private Long id;
    private String stateId;
    private String stateName;
    private String countryId;
    private List<String> cities;

    public LState() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    //城市选择器按 toString 显示省份名称
    @Override
    public String toString() {
        return stateName;
    }
}
