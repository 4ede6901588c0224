/*
 * Represents a country with its String id, its name and the LState entries under it, so the lists
 * form a tree of country, state and city strings. Each state refers back through its countryId,
 * and the state list stays null until set.
 */
package com.albetec.travel.model.local;

import java.io.Serializable;
import java.util.List;

public class LCountry implements Serializable {

    private Long id;
    private String countryId;
    private String countryName;
    private List<LState> states;

    public LCountry() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public List<LState> getStates() {
        return states;
    }

    public void setStates(List<LState> states) {
        this.states = states;
    }
}
