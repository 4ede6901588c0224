/*
 * Serializable holder for a sale option: an id, a boxed Double price and an Integer
 * expirationDate, all null until set.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class SalesStrategy implements Serializable {

    private Long salesStrategyId;
    private Double price;
    //有效期（月）
    private Integer expirationDate;

    public Long getSalesStrategyId() {
        return salesStrategyId;
    }

    public void setSalesStrategyId(Long salesStrategyId) {
        this.salesStrategyId = salesStrategyId;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Returns the raw count as stored, not a date; turning it into an end date is left to the
     * caller.
     */
    public Integer getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Integer expirationDate) {
        this.expirationDate = expirationDate;
    }
}
