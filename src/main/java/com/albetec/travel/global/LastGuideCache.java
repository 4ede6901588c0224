/*
 * Remembers, for each scenic area, which guide package was used last. Each choice is written both
 * to a LastScenicGuide row keyed by the scenic id and to an in-memory map. Lookups read only that
 * map.
 */
package com.albetec.travel.global;

import com.orm.SugarRecord;
import com.albetec.travel.model.local.LastScenicGuide;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最近使用的景区导览标识
 */

public class LastGuideCache implements Serializable{
    /**
     * Filled only by saveGuide in this process; nothing here loads saved rows into it, so hasGuide
     * is false for an area until it is saved again.
     */
    private ConcurrentHashMap<Long,Long> scenicGuides = new ConcurrentHashMap<>();
    public void saveGuide(Long scenicId,Long guidePackageId) {
        LastScenicGuide lastScenicGuide = SugarRecord.findById(LastScenicGuide.class,scenicId);
        if (lastScenicGuide==null)
            lastScenicGuide = new LastScenicGuide();
        // The user id is 0 when no one is logged in.
        lastScenicGuide.setUserId(ZHYApplication.getCurrentUser()==null?0L:ZHYApplication.getCurrentUser().getUserId());
        lastScenicGuide.setGuidePackageId(guidePackageId);
        lastScenicGuide.setScenicId(scenicId);
        // The row id equals the scenic id, so each area keeps one row and a later save overwrites
        // it.
        lastScenicGuide.setId(scenicId);
        SugarRecord.save(lastScenicGuide);
        scenicGuides.put(scenicId, guidePackageId);
    }

    public void saveLastGuide(Long scenicId, Long guidePackageId) {
        saveGuide(scenicId, guidePackageId);
    }

    public boolean hasGuide(Long scenicId) {
        return scenicGuides!=null&&scenicGuides.containsKey(scenicId);
    }

    public Long getGuidePackageId(Long scenicId) {
        return scenicGuides.get(scenicId);
    }

}
