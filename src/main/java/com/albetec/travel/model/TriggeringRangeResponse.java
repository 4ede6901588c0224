/*
 * Holds two range values, one for attractions and one for triggering, as primitive doubles that
 * read 0.0 until set; the code gives no unit for either.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class TriggeringRangeResponse implements Serializable {

    /**
     * 景点范围
     */
    private double attractionRange;

    /**
     * 触发范围
     */
    private double triggeringRange;

    public double getAttractionRange() {
        return attractionRange;
    }

    public void setAttractionRange(double attractionRange) {
        this.attractionRange = attractionRange;
    }

    public double getTriggeringRange() {
        return triggeringRange;
    }

    public void setTriggeringRange(double triggeringRange) {
        this.triggeringRange = triggeringRange;
    }
}
