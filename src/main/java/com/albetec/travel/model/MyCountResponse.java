/*
 * Holds a user's gold-bean count, a system-allocated amount and income totals for the day, month,
 * year and overall, all as boxed Double fields. Because it extends SugarRecord, Sugar ORM can
 * store each field as a column next to the inherited id. Java serialization can write it because
 * every field type is itself serializable.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;

public class MyCountResponse extends SugarRecord implements Serializable {

    private Double goldBeanNum;//金豆数量

    private Double systemMonney;//系统分配的钱

    private Double dayIncome;//日收入

    private Double monthIncome;//月收入

    private Double yearIncome;//年收入

    private Double countIncome;//总收入

    /**
     * Returns null when no count was set, and unboxing that into a double throws
     * NullPointerException.
     */
    public Double getGoldBeanNum() {
        return goldBeanNum;
    }

    public void setGoldBeanNum(Double goldBeanNum) {
        this.goldBeanNum = goldBeanNum;
    }

    public Double getSystemMonney() {
        return systemMonney;
    }

    public void setSystemMonney(Double systemMonney) {
        this.systemMonney = systemMonney;
    }

    public Double getDayIncome() {
        return dayIncome;
    }

    public void setDayIncome(Double dayIncome) {
        this.dayIncome = dayIncome;
    }

    public Double getMonthIncome() {
        return monthIncome;
    }

    public void setMonthIncome(Double monthIncome) {
        this.monthIncome = monthIncome;
    }

    public Double getYearIncome() {
        return yearIncome;
    }

    public void setYearIncome(Double yearIncome) {
        this.yearIncome = yearIncome;
    }

    public Double getCountIncome() {
        return countIncome;
    }

    public void setCountIncome(Double countIncome) {
        this.countIncome = countIncome;
    }
}
