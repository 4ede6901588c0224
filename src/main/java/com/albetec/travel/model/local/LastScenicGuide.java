/*
 * Saved through SugarRecord, it records the guidePackageId last chosen for a given userId and
 * scenicId. All three values are boxed and may be null until set.
 */
package com.albetec.travel.model.local;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 景区最近使用的导游包；id 为景区id
 */
public class LastScenicGuide extends SugarRecord implements Serializable {

    private Long userId;
    private Long scenicId;
    private Long guidePackageId;

    public LastScenicGuide() {
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getScenicId() {
        return scenicId;
    }

    public void setScenicId(Long scenicId) {
        this.scenicId = scenicId;
    }

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
    }
}
