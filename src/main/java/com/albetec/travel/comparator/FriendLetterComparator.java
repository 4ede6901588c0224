/*
 * Sorts MyFriend entries by index letter with the same rule as the city comparator: "@" first, "#"
 * last, all other letters in string order, and equal letters compare as 0. A single instance is
 * created on the first getInstance call.
 */
package com.albetec.travel.comparator;

import com.albetec.travel.model.MyFriend;

import java.util.Comparator;

public class FriendLetterComparator implements Comparator {

    public static FriendLetterComparator instance = null;

    @Override
    public int compare(Object object1, Object object2) {
        return compareLetter((MyFriend) object1, (MyFriend) object2);
    }

    public static FriendLetterComparator getInstance() {
        if (instance == null) {
            instance = new FriendLetterComparator();
        }
        return instance;
    }

    public int compareLetter(MyFriend a1, MyFriend a2) {
        int nFlag = 0;
        if (a1.getLetter().equals(a2.getLetter())) {
            nFlag = 0;
        } else if (a1.getLetter().equals("@") || a2.getLetter().equals("#")) {
            nFlag = -1;
        } else if (a1.getLetter().equals("#") || a2.getLetter().equals("@")) {
            nFlag = 1;
        } else {
            // For example "B" against "D" gives -2, so "B" sorts first.
            nFlag = a1.getLetter().compareTo(a2.getLetter());
        }
        return nFlag;
    }
}
