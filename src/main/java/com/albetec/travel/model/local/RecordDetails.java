/*
 * Keeps one payment or gold bean transaction as a Sugar ORM record, with the amount, beans used,
 * date, pay type, a consumption code and two display texts. money is a primitive that reads 0.0
 * until set, while goldBeanNum is a boxed Double that can be null.
 */
package com.albetec.travel.model.local;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

public class RecordDetails extends SugarRecord implements Serializable {
    /**
     * 支付金额（金额和钱包）
     */
    private double money;

    /**
     * 消耗的金豆数量
     */
    private Double goldBeanNum;

    private Date payDate;

    /**
     * payType is free text, unlike the numbered pay types in ThirdOrderModel.
     */
    private String payType;

    /**
     * 消耗类型(1：领取  2：充值 3: 退款)
     */
    private int consumeType;

    /**
     * 标题名 ;领取导游包、金豆充值等
     */
    private String consumeTitle;


    /**
     * 课程名
     */
    private String consumeName;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public Double getGoldBeanNum() {
        return goldBeanNum;
    }

    public void setGoldBeanNum(Double goldBeanNum) {
        this.goldBeanNum = goldBeanNum;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * An unset consumeType reads 0, which lies outside the listed codes 1 to 3.
     */
    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public String getConsumeTitle() {
        return consumeTitle;
    }

    public void setConsumeTitle(String consumeTitle) {
        this.consumeTitle = consumeTitle;
    }

    public String getConsumeName() {
        return consumeName;
    }

    public void setConsumeName(String consumeName) {
        this.consumeName = consumeName;
    }
}
