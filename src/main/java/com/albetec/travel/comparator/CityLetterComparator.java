/*
 * Sorts City items by their index letter, with "@" placed before every other letter, "#" after
 * every other letter, and the rest in plain string order. One shared instance is created on first
 * use.
 */
package com.albetec.travel.comparator;

import com.albetec.travel.model.City;

import java.util.Comparator;

public class CityLetterComparator implements Comparator {

    public static CityLetterComparator instance = null;

    @Override
    public int compare(Object object1, Object object2) {
        return compareLetter((City) object1, (City) object2);
    }

    public static CityLetterComparator getInstance() {
        if (instance == null) {
            instance = new CityLetterComparator();
        }
        return instance;
    }

    public int compareLetter(City a1, City a2) {
        int nFlag = 0;
        if (a1.getLetter().equals(a2.getLetter())) {
            nFlag = 0;
        } else if (a1.getLetter().equals("@") || a2.getLetter().equals("#")) {
            nFlag = -1;
        } else if (a1.getLetter().equals("#") || a2.getLetter().equals("@")) {
            nFlag = 1;
        } else {
            // Ordinary letters compare with String.compareTo, so "A" against "C" gives -2.
            nFlag = a1.getLetter().compareTo(a2.getLetter());
        }
        return nFlag;
    }
}
