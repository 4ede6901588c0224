/*
 * Groups several CreateOrderParam entries with totals for the whole request: the discount total,
 * the current bean unit price and the bean total.
 */
package com.albetec.travel.model;

import java.util.List;

public class CreateOrderParamExtend {
    /**
     * Each entry keeps its own unit price; the totals below are stored independently, and nothing
     * here computes them from this list.
     */
    private List<CreateOrderParam> orderParams;
    //优惠总额
    private Double countMonney;
    //当前美游豆单价
    private Double goldBeanPrice;
    //美游豆总额
    private Double systemMonney;

    public List<CreateOrderParam> getOrderParams() {
        return orderParams;
    }

    public void setOrderParams(List<CreateOrderParam> orderParams) {
        this.orderParams = orderParams;
    }

    public Double getCountMonney() {
        return countMonney;
    }

    public void setCountMonney(Double countMonney) {
        this.countMonney = countMonney;
    }

    public Double getGoldBeanPrice() {
        return goldBeanPrice;
    }

    public void setGoldBeanPrice(Double goldBeanPrice) {
        this.goldBeanPrice = goldBeanPrice;
    }

    public Double getSystemMonney() {
        return systemMonney;
    }

    public void setSystemMonney(Double systemMonney) {
        this.systemMonney = systemMonney;
    }

}
