/*
 * Describes one cell of a hobby picker: a position index, a label, and flags that mark a
 * user-added hobby or the add button itself. A selected cell carries its place in the selection
 * order. Only the constructor sets all five values at once.
 */
package com.albetec.travel.model.local;

import java.io.Serializable;

public class Hobby implements Serializable {

    private int index;
    //自定义爱好
    private boolean self;
    //添加按钮
    private boolean add;
    private String labelName;
    //选中顺序，未选中为 null
    private Integer order;

    public Hobby(int index, boolean self, boolean add, String labelName, Integer order) {
        this.index = index;
        this.self = self;
        this.add = add;
        this.labelName = labelName;
        this.order = order;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
