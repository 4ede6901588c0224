/*
 * Pairs an int type with a list of scenic ids. The type is primitive and starts at 0, while the
 * list stays null until it is set.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class TravelAchievementsParam implements Serializable {

    private int type;
    private List<Long> scenicIds;

    public TravelAchievementsParam() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Long> getScenicIds() {
        return scenicIds;
    }

    public void setScenicIds(List<Long> scenicIds) {
        this.scenicIds = scenicIds;
    }
}
