// Stand-in for RongCloud IMKit 2.x Emoji: an emoji's drawable.
package io.rong.imkit.model;

public class Emoji {

    private final int res;

    public Emoji(int res) {
        this.res = res;
    }

    public int getRes() {
        return res;
    }
}
