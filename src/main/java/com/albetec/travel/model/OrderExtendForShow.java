/*
 * Serializable view of one order for display: id, order number, creation Date, product count,
 * Double totals and a list of OrderExtend entries. Nothing here computes productNum or countPrice
 * from orderExtendList; each is stored exactly as set, so keeping them consistent falls to whoever
 * fills the object.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OrderExtendForShow implements Serializable {

    private Long orderId;
    private String orderNumber;
    private Date createDate;
    private Integer productNum;
    /**
     * countPrice, goldBean and systemMonney are boxed Double and null until set, so unboxing one
     * without a check throws NullPointerException.
     */
    private Double countPrice;
    private Double goldBean;
    private Double systemMonney;
    /**
     * The list is held by reference and is null until set.
     */
    private List<OrderExtend> orderExtendList;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Integer getProductNum() {
        return productNum;
    }

    public void setProductNum(Integer productNum) {
        this.productNum = productNum;
    }

    public Double getCountPrice() {
        return countPrice;
    }

    public void setCountPrice(Double countPrice) {
        this.countPrice = countPrice;
    }

    public Double getGoldBean() {
        return goldBean;
    }

    public void setGoldBean(Double goldBean) {
        this.goldBean = goldBean;
    }

    public Double getSystemMonney() {
        return systemMonney;
    }

    public void setSystemMonney(Double systemMonney) {
        this.systemMonney = systemMonney;
    }

    public List<OrderExtend> getOrderExtendList() {
        return orderExtendList;
    }

    public void setOrderExtendList(List<OrderExtend> orderExtendList) {
        this.orderExtendList = orderExtendList;
    }
}
