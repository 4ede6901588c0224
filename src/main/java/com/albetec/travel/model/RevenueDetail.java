/*
 * Records one income or expense entry for a user: the source title, detail text, amount, time,
 * remark, quantity, a type code with a sale type, and the amount, method and name of another
 * payer. Sugar ORM stores it and it is Serializable. Every field is a boxed value or a reference,
 * so any of them can be null.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

public class RevenueDetail extends SugarRecord implements Serializable {

    private Long revenueDetailId;//id

    private String title;//收益来源

    private String revenueDetail;//收益详情

    /**
     * Nothing here makes the amount negative for spending. Because type records the direction, a
     * balance built from these rows must read type as well as the amount.
     */
    private Double monney;//收益金额

    /**
     * The getter returns the stored Date object itself, so mutating it also changes this record's
     * time.
     */
    private Date date;//收益时间

    private Long userId;//用户ID

    private String remark;//备注

    private Integer number;//数量

    private Integer type;//0 收入 1 支出

    /**
     * Nothing here stops saleType from being set on an income row.
     */
    private Integer saleType;//类型(支出使用 0导游包 1中途包)

    /**
     * This amount is kept apart from monney, so one row can hold both the user's own amount and
     * what another person paid.
     */
    private Double otherPayMonney;//其他人付款金额

    private Integer otherPayMethod;//其他人付款方式 0直接付款 1扫码付款

    private String payUserName;//付款用户名字

    public Long getRevenueDetailId() {
        return revenueDetailId;
    }

    public void setRevenueDetailId(Long revenueDetailId) {
        this.revenueDetailId = revenueDetailId;
    }

    public Double getMonney() {
        return monney;
    }

    public void setMonney(Double monney) {
        this.monney = monney;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSaleType() {
        return saleType;
    }

    public void setSaleType(Integer saleType) {
        this.saleType = saleType;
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

    public void setOtherPayMethod(Integer otherPayMethod) {
        this.otherPayMethod = otherPayMethod;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRevenueDetail() {
        return revenueDetail;
    }

    public void setRevenueDetail(String revenueDetail) {
        this.revenueDetail = revenueDetail;
    }

    public String getPayUserName() {
        return payUserName;
    }

    public void setPayUserName(String payUserName) {
        this.payUserName = payUserName;
    }
}
