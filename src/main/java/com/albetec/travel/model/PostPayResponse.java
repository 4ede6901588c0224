/*
 * Carries a user's small-change balance for a circle together with four posting fees: normal,
 * essence, essence-and-top, and push. It only holds values that a caller sets and computes nothing
 * itself. Sugar ORM can store it as a row.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;

public class PostPayResponse extends SugarRecord implements Serializable {

    private Long circleId;

    /**
     * Comparing this balance with a fee, for example a balance of 3.0 against a postNormalCost of
     * 2.5, is left to callers. As Double values, amounts such as 0.1 are not stored exactly, so a
     * balance can fall just short in an exact comparison.
     */
    private Double userSmallChange;//用户小金额

    private Double postPushCost;//普通帖子推送的费用

    private Double postEssenceTopCost;//精华又置顶帖子推送费用

    private Double postEssenceCost;//精华帖子的收费

    private Double postNormalCost;//普通帖子的收费

    public Long getCircleId() {
        return circleId;
    }

    public void setCircleId(Long circleId) {
        this.circleId = circleId;
    }

    public Double getUserSmallChange() {
        return userSmallChange;
    }

    public void setUserSmallChange(Double userSmallChange) {
        this.userSmallChange = userSmallChange;
    }

    public Double getPostNormalCost() {
        return postNormalCost;
    }

    public void setPostNormalCost(Double postNormalCost) {
        this.postNormalCost = postNormalCost;
    }

    public Double getPostEssenceCost() {
        return postEssenceCost;
    }

    public void setPostEssenceCost(Double postEssenceCost) {
        this.postEssenceCost = postEssenceCost;
    }

    public Double getPostEssenceTopCost() {
        return postEssenceTopCost;
    }

    public void setPostEssenceTopCost(Double postEssenceTopCost) {
        this.postEssenceTopCost = postEssenceTopCost;
    }

    public Double getPostPushCost() {
        return postPushCost;
    }

    public void setPostPushCost(Double postPushCost) {
        this.postPushCost = postPushCost;
    }
}
