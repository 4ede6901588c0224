/*
 * Holds four money totals for an account as one Sugar ORM record, so each field is stored as a
 * column of the record's table. The class only stores and returns the values; nothing here keeps
 * the totals consistent with one another.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * Every field is a boxed Double, so each total stays null until it is set or loaded.
 */
public class SystemMonneyRecord  extends SugarRecord implements Serializable {

    /**
     * 余额
     */
    private Double balance;

    /**
     * 提现申请
     */
    private Double haveCashOutApply;

    /**
     * 已使用
     */
    private Double haveUsing;

    /**
     * 总收入
     */
    private Double allIncome;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getHaveCashOutApply() {
        return haveCashOutApply;
    }

    public void setHaveCashOutApply(Double haveCashOutApply) {
        this.haveCashOutApply = haveCashOutApply;
    }

    public Double getHaveUsing() {
        return haveUsing;
    }

    public void setHaveUsing(Double haveUsing) {
        this.haveUsing = haveUsing;
    }

    public Double getAllIncome() {
        return allIncome;
    }

    public void setAllIncome(Double allIncome) {
        this.allIncome = allIncome;
    }
}
