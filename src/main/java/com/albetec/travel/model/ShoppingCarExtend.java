/*
 * Adds the cart screen's working data to a ShoppingCar: whether the user buys for themselves, the
 * recipient details, whether a charge applies, how many people it can be sent to free, a selection
 * flag, the package cover, name and price, and its sales strategies. These fields are filled
 * through setters; this class derives none of them from the inherited cart fields.
 */
package com.albetec.travel.model;

import java.util.List;

public class ShoppingCarExtend extends ShoppingCar {

  /**
   * Starts at 1 and, being an int, can never be null. setSelfBuy is the only way to change it.
   */
  private int selfBuy = 1;
  private List<SentUserParam> userParams;

    private Integer havaCharge; //是否有金额收费 0免费 1 有收费
    private Integer freeNumber; //可以赠送几个人
    /**
     * This is also an int, so it starts at 0 until setGoodSelected changes it.
     */
    private int goodSelected;   //界面没有的参数，默认没有加入购物车
    private String packImg;//导游封面
    private String packName;//导游包名字
    /**
     * This field is boxed, so a line whose price was never filled in returns null. Unboxing that
     * null in a total throws NullPointerException.
     */
    private Double price;
  private List<SalesStrategy> salesStrategies;

  public String getPackImg() {
    return packImg;
  }

  public void setPackImg(String packImg) {
    this.packImg = packImg;
  }

  public Double getPrice() {
    return price;
  }

  public void setPrice(Double price) {
    this.price = price;
  }

  public List<SalesStrategy> getSalesStrategies() {
    return salesStrategies;
  }

  public void setSalesStrategies(List<SalesStrategy> salesStrategies) {
    this.salesStrategies = salesStrategies;
  }

  public String getPackName() {
    return packName;
  }

  public void setPackName(String packName) {
    this.packName = packName;
  }

  public Integer getHavaCharge() {
    return havaCharge;
  }

  public void setHavaCharge(Integer havaCharge) {
    this.havaCharge = havaCharge;
  }

  public Integer getFreeNumber() {
    return freeNumber;
  }

  public void setFreeNumber(Integer freeNumber) {
    this.freeNumber = freeNumber;
  }

  public int getGoodSelected() {
    return goodSelected;
  }

  public void setGoodSelected(int goodSelected) {
    this.goodSelected = goodSelected;
  }

    public int getSelfBuy() {
        return selfBuy;
    }

  public void setSelfBuy(int selfBuy) {
    this.selfBuy = selfBuy;
  }

  public List<SentUserParam> getUserParams() {
    return userParams;
  }

  public void setUserParams(List<SentUserParam> userParams) {
    this.userParams = userParams;
  }

}
