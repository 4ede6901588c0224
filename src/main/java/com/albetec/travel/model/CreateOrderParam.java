/*
 * Holds the request values for one order line: the cart entry, the package, whether a change is
 * wanted, the seller, the package's unit price and the list of travellers.
 */
package com.albetec.travel.model;

import java.util.List;

public class CreateOrderParam {
    //购物车id
    private Long shoppingId;
    //打包产品id
    private Long packageId;
    //是否要改签
    private Boolean haveChange;
    //销售人id
    private Long saleId;
    //got打包产品原单价
    private Double packageUnitPrice;
    /**
     * Traveller entries for this order, stored as the caller's own list reference.
     */
    private List<SentUserParam> users;

    public Long getShoppingId() {
        return shoppingId;
    }

    public void setShoppingId(Long shoppingId) {
        this.shoppingId = shoppingId;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    /**
     * haveChange is a Boolean, so it has three states; a null value unboxed in an if test throws
     * NullPointerException.
     */
    public Boolean getHaveChange() {
        return haveChange;
    }

    public void setHaveChange(Boolean haveChange) {
        this.haveChange = haveChange;
    }

    public Long getSaleId() {
        return saleId;
    }

    public void setSaleId(Long saleId) {
        this.saleId = saleId;
    }

    public Double getPackageUnitPrice() {
        return packageUnitPrice;
    }

    public void setPackageUnitPrice(Double packageUnitPrice) {
        this.packageUnitPrice = packageUnitPrice;
    }

    public List<SentUserParam> getUsers() {
        return users;
    }

    public void setUsers(List<SentUserParam> users) {
        this.users = users;
    }
}
