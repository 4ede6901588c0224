/*
 * Records one spending of beans, persisted through Sugar ORM as a SugarRecord, with the RMB
 * amount, the equivalent bean amount, the date, a remark and two integer codes for trade type and
 * sale type.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * 美游豆消费记录
 */
public class GoldBeanConsume extends SugarRecord implements Serializable {
    //美游豆消费id
    private Long goldBeanConsumeId;
    //消费用户id
    private Long userId;
    //RMB金额
    private Double monney;
    //消费日期
    private Date chargeDate;
    //等值美游币
    private Double goldBean;
    //备注 （“xx商家产品清单（订单编号)”）
    private String remark;
    //交易类型
    private Integer type;
    //销售类型
    private Integer saleType;

    public Long getGoldBeanConsumeId() {
        return goldBeanConsumeId;
    }

    public void setGoldBeanConsumeId(Long goldBeanConsumeId) {
        this.goldBeanConsumeId = goldBeanConsumeId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Double getMonney() {
        return monney;
    }

    public void setMonney(Double monney) {
        this.monney = monney;
    }

    /**
     * Returns the stored mutable Date itself, not a copy.
     */
    public Date getChargeDate() {
        return chargeDate;
    }

    public void setChargeDate(Date chargeDate) {
        this.chargeDate = chargeDate;
    }

    /**
     * goldBean and monney are set separately; this class applies no exchange rate between them.
     */
    public Double getGoldBean() {
        return goldBean;
    }

    public void setGoldBean(Double goldBean) {
        this.goldBean = goldBean;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getType() {
        return type;
    }

    /**
     * type and saleType accept any Integer, including null; their codes are not listed in this
     * class.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSaleType() {
        return saleType;
    }

    public void setSaleType(Integer saleType) {
        this.saleType = saleType;
    }
}
