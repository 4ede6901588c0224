/*
 * Serializable holder for a named group of LoadItem entries; the list is stored and returned by
 * reference and is null until set.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class Edition implements Serializable {

    private String name;
    private List<LoadItem> loadItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LoadItem> getLoadItems() {
        return loadItems;
    }

    public void setLoadItems(List<LoadItem> loadItems) {
        this.loadItems = loadItems;
    }
}
