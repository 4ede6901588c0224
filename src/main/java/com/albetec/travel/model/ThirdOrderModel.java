/*
 * Carries the inputs for creating a payment order and turns them into a relative request path with
 * a query string. Callers fill price, pay type, the order id and the order kind through setters,
 * then call getParam to get the text.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class ThirdOrderModel implements Serializable {

    /**
     * Relative path that getParam puts in front of every query string it builds.
     */
    final private String URL = "api/Order/createOtherOrder";

    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WEIXIN = 2;

    /**
     * 费用
     */
    private double price;

    /**
     * 支付类型（1：支付宝，2：微信）
     */
    private Integer type;

    /**
     * 待支付的订单id
     */
    private Long paramId;


    public static final int ORDER_TYPE_DEPOSIT = 1;
    public static final int ORDER_TYPE_RECHARGE = 2;
    public static final int ORDER_TYPE_BUY = 3;


    /**
     * 1:保证金,2:充值,3:购买导游包
     */
    private Integer orderType;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    /**
     * Price is always written, because a primitive double cannot be null; each boxed field is
     * appended only when set. Example: price 10, type 1 and orderType 2 with no paramId give
     * api/Order/createOtherOrder?price=10.0&type=1&orderType=2. No value is URL encoded.
     */
    public String getParam() {
        String param = URL + "?price=" + this.price;
        if (this.type != null) {
            param = param + "&type=" + this.type;
        }
        if (this.paramId != null) {
            param = param + "&paramId=" + this.paramId;
        }

        if (orderType != null) {
            param = param + "&orderType=" + this.orderType;
        }
        return param;
    }
}
