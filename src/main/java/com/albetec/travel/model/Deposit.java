/*
 * Records one sales receipt for a packaged tour product, persisted through Sugar ORM as a
 * SugarRecord and Serializable as a whole object. It holds the paying user and product ids, the
 * amount and any other fee, the charge and log dates, a state code, a refund order number and a
 * remark; the class only stores these values and applies no rules of its own.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * 销售收款单
 */
public class Deposit extends SugarRecord implements Serializable {
    //收款id
    private Long depositId;
    //打包出游产品id
    private Long guidePackageId;
    //用户id
    private Long userId;
    //金额（暂为出游产品的金额）
    private Double monney;
    //到账日期
    private Date chargeDate;
    //状态 1正常 2为已退款(0为无效)
    private Integer state;
    //日志生成时间
    private Date backDate;
    //退款单号
    private String orderNumber;
    //其他费用
    private Double otherMonney;
    //备注
    private String remark;

    public Long getDepositId() {
        return depositId;
    }

    public void setDepositId(Long depositId) {
        this.depositId = depositId;
    }

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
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
     * Returns the stored Date itself, so modifying it changes this record's charge date; the same
     * holds for getBackDate.
     */
    public Date getChargeDate() {
        return chargeDate;
    }

    public void setChargeDate(Date chargeDate) {
        this.chargeDate = chargeDate;
    }

    public Integer getState() {
        return state;
    }

    /**
     * Any Integer is accepted, including null and values other than the 0, 1 and 2 listed for the
     * field.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    public Date getBackDate() {
        return backDate;
    }

    public void setBackDate(Date backDate) {
        this.backDate = backDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Double getOtherMonney() {
        return otherMonney;
    }

    public void setOtherMonney(Double otherMonney) {
        this.otherMonney = otherMonney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
