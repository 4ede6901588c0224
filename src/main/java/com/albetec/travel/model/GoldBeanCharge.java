/*
 * Records one purchase of beans with money, persisted through Sugar ORM as a SugarRecord. The
 * rate, the RMB total, the bean total and the third-party payment amount and method are stored
 * side by side; no method here derives one from another, so the code that fills the record decides
 * how they relate.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * 美游豆充值记录
 */
public class GoldBeanCharge extends SugarRecord implements Serializable {
    //美游豆充值
    private Long goldBeanChargeId;
    //当前美游豆汇率(1RMB换多少美游豆)
    private Double goldBeanPrice;
    //充值总美游豆数量
    private Double systemMonney;
    //充值用户
    private Long userId;
    //充值时间
    private Date chargeDate;
    //充值订单号（推送通知用处）
    private String orderNumber;
    //支付总额（人民币）
    private Double countMonney;
    //第三方支付编号数量
    private Double otherPayMonney;
    //第三方支付方式id
    private Integer otherPayMethod;
    //商品标题
    private String title;
    //商品详情
    private String chargeDetail;

    public Long getGoldBeanChargeId() {
        return goldBeanChargeId;
    }

    public void setGoldBeanChargeId(Long goldBeanChargeId) {
        this.goldBeanChargeId = goldBeanChargeId;
    }

    public Double getGoldBeanPrice() {
        return goldBeanPrice;
    }

    /**
     * By the field note the rate counts beans per 1 RMB, so a rate of 10.0 with a countMonney of
     * 5.0 corresponds to 50.0 beans; this setter stores the rate without using it.
     */
    public void setGoldBeanPrice(Double goldBeanPrice) {
        this.goldBeanPrice = goldBeanPrice;
    }

    public Double getSystemMonney() {
        return systemMonney;
    }

    public void setSystemMonney(Double systemMonney) {
        this.systemMonney = systemMonney;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getChargeDate() {
        return chargeDate;
    }

    public void setChargeDate(Date chargeDate) {
        this.chargeDate = chargeDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * orderNumber is stored as a String and is not checked for format or uniqueness here.
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Double getCountMonney() {
        return countMonney;
    }

    public void setCountMonney(Double countMonney) {
        this.countMonney = countMonney;
    }

    public Double getOtherPayMonney() {
        return otherPayMonney;
    }

    public void setOtherPayMonney(Double otherPayMonney) {
        this.otherPayMonney = otherPayMonney;
    }

    public Integer getOtherPayMethod() {
        return otherPayMethod;
    }

    /**
     * The method is an Integer id whose mapping to a payment service is not defined in this class.
     */
    public void setOtherPayMethod(Integer otherPayMethod) {
        this.otherPayMethod = otherPayMethod;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChargeDetail() {
        return chargeDetail;
    }

    public void setChargeDetail(String chargeDetail) {
        this.chargeDetail = chargeDetail;
    }
}
