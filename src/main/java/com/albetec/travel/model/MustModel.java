/*
 * Pairs an int index with a list of recommendation entries.
 */
package com.albetec.travel.model;

import java.util.List;

public class MustModel {
    private int index;
    private List<RecommondResponce> musts;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<RecommondResponce> getMusts() {
        return musts;
    }

    public void setMusts(List<RecommondResponce> musts) {
        this.musts = musts;
    }

    /**
     * Keeps the given list reference, so later changes the caller makes to it show up here.
     */
    public MustModel(int index, List<RecommondResponce> musts) {
        this.index = index;
        this.musts = musts;
    }

    /**
     * Leaves index at 0 and musts null until the setters are called.
     */
    public MustModel() {
    }
}
