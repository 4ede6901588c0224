/*
 * Extends an order with display and pricing details: the guide package name and image, unit price,
 * delivery fee, product id and quantity, payer name, a free-user count, the list of recipients and
 * an expiry date. Because it extends SugarRecord, Sugar ORM can store it. The id that SugarRecord
 * supplies is separate from the orderId field kept here, and setting one does not change the
 * other.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 订单的字段扩展
 */

public class OrderExtend extends SugarRecord implements Serializable {

    private String guidName; //导游包的名字
    private Double productPrice; //物品的单价
    /**
     * The fee is an Integer while productPrice is a Double, so adding the two promotes the fee to
     * double. Unboxing either one while it is null throws NullPointerException.
     */
    private Integer productExprice; //物品快递费
    private String guidImg;  //导游界面的图片
    private Long productId;  //产品的id
    private Long orderId;
    private String payUser;  //付费人的名字
    private Integer freeUser; //免费人的数量

    /**
     * Nothing checks that the list size matches freeUser. Java serialization succeeds only if the
     * list instance stored here is itself serializable, as ArrayList is.
     */
    private List<String> sentUsers; //赠送人

    /**
     * The getter returns the stored Date object itself, so a caller that mutates it changes this
     * order's expiry as well.
     */
    private Date expiredDate;   //到期时间

    private Integer productNum; //导游包数量


    public Integer getProductNum() {
        return productNum;
    }

    public void setProductNum(Integer productNum) {
        this.productNum = productNum;
    }

    public String getGuidName() {
        return guidName;
    }

    public void setGuidName(String guidName) {
        this.guidName = guidName;
    }

    public Double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(Double productPrice) {
        this.productPrice = productPrice;
    }

    public Integer getProductExprice() {
        return productExprice;
    }

    public void setProductExprice(Integer productExprice) {
        this.productExprice = productExprice;
    }

    public String getGuidImg() {
        return guidImg;
    }

    public void setGuidImg(String guidImg) {
        this.guidImg = guidImg;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Integer getFreeUser() {
        return freeUser;
    }

    public void setFreeUser(Integer freeUser) {
        this.freeUser = freeUser;
    }

    public String getPayUser() {
        return payUser;
    }

    public void setPayUser(String payUser) {
        this.payUser = payUser;
    }

    public List<String> getSentUsers() {
        return sentUsers;
    }

    public void setSentUsers(List<String> sentUsers) {
        this.sentUsers = sentUsers;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

}
