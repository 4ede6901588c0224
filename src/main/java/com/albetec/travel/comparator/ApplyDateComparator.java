/*
 * Orders AddFriends entries by apply date with the newest first, through one lazily created shared
 * comparator, and any failure while comparing yields -1.
 */
package com.albetec.travel.comparator;

import com.albetec.travel.model.AddFriends;

import java.util.Comparator;

public class ApplyDateComparator implements Comparator {

    public static ApplyDateComparator instance = null;

    @Override
    public int compare(Object o1, Object o2) {
        return compareApplyDate((AddFriends) o1, (AddFriends) o2);
    }

    public static ApplyDateComparator getInstance() {
        if (instance == null) {
            instance = new ApplyDateComparator();
        }
        return instance;
    }

    public int compareApplyDate(AddFriends a1, AddFriends a2) {
        // If a date or an entry is null, the exception is swallowed and -1 is returned, which puts
        // a1 first.
        int result = -1;
        try {
            // The arguments are swapped to sort in descending order: when a2's date is later than
            // a1's, the result is positive and a1 sorts after a2.
            result = a2.getApplyDate().compareTo(a1.getApplyDate());
        } catch (Exception e) {
        }
        return result;
    }
}
