/*
 * Stores one shopping-cart line for a user: which guide package, when it was added, a state code,
 * a price type and two sent-user slots. Sugar ORM persists it, and shoppingCarId is kept apart
 * from the id that SugarRecord assigns.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * 购物车实体类
 */
public class ShoppingCar extends SugarRecord implements Serializable {

    private Long shoppingCarId;  //购物车id

    private Long guidePackageId; //导游包ID

    private Date addDate; //购物时间

    private Integer state; //状态 0有效， !0无效

    private Long userId;

    /**
     * This is a Long that holds a small code, unlike the Integer state field. Compare it with 0L
     * or through longValue, because Long.equals called with an int argument such as 0 returns
     * false.
     */
    private Long priceType;//价格类型 0导游包 1中途导游

  /*
      赠送第几天的人 0 本人 1 - 7 代表一天到七天
   */
  private Long sentUserOne;//赠送第几天的人
  /**
   * Only two fixed slots exist, so a row records at most two such day values, and either one may
   * be null.
   */
  private Long sentUserTwo;//赠送第几天的人

    public Long getShoppingCarId() {
        return shoppingCarId;
    }

    public void setShoppingCarId(Long shoppingCarId) {
        this.shoppingCarId = shoppingCarId;
    }

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
    }

    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPriceType() {
        return priceType;
    }

    public void setPriceType(Long priceType) {
        this.priceType = priceType;
    }

  public Long getSentUserOne() {
    return sentUserOne;
  }

  public void setSentUserOne(Long sentUserOne) {
    this.sentUserOne = sentUserOne;
  }

  public Long getSentUserTwo() {
    return sentUserTwo;
  }

  public void setSentUserTwo(Long sentUserTwo) {
    this.sentUserTwo = sentUserTwo;
  }
}
