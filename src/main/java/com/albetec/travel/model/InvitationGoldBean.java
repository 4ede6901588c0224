/*
 * Serializable wrapper around one boxed Double gold bean count, which is null until set.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class InvitationGoldBean implements Serializable {

    private Double goldBeanNum;

    public Double getGoldBeanNum() {
        return goldBeanNum;
    }

    public void setGoldBeanNum(Double goldBeanNum) {
        this.goldBeanNum = goldBeanNum;
    }
}
