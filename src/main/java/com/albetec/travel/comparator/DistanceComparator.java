/*
 * Sorts items that expose a distance in ascending order, using the distance value's own compareTo.
 * A single shared comparator is created on the first getInstance call.
 */
package com.albetec.travel.comparator;

import com.albetec.travel.model.IDistance;

import java.util.Comparator;

/**
 * 距离比较类
 */
public class DistanceComparator implements Comparator {

    public static DistanceComparator instance = null;

    @Override
    public int compare(Object object1, Object object2) {
        return compareDistance((IDistance) object1, (IDistance) object2);
    }

    public static DistanceComparator getInstance() {
        if (instance == null) {
            instance = new DistanceComparator();
        }
        return instance;
    }

    public int compareDistance(IDistance distance1, IDistance distance2) {

        // Any exception, such as a null distance, leaves -1 in place, so the first argument sorts
        // ahead.
        int nFlag = -1;
        try {
            nFlag = distance1.getDistance().compareTo(distance2.getDistance());
        } catch (Exception e) {
        }
        return nFlag;
    }
}
