/*
 * Stores one configuration entry, made up of a menu name, an integer keyZ paired with a string
 * valueZ, and a grouping id, and it is persisted through Sugar ORM.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 参数配置的实体类
 */

public class ParamConfig extends SugarRecord implements Serializable {

    /**
     * This field is separate from the id that SugarRecord supplies, and setting one does not
     * change the other.
     */
    private Long paramConfigId;
    private String menuName;    //配置名字
    /**
     * The key is an Integer but the value is a String, so a reader of numeric settings must parse
     * valueZ.
     */
    private Integer keyZ;   //键
    private String valueZ;  //值
    private Integer groupingId; // 组id

    public Long getParamConfigId() {
        return paramConfigId;
    }

    public void setParamConfigId(Long paramConfigId) {
        this.paramConfigId = paramConfigId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Integer getKeyZ() {
        return keyZ;
    }

    public void setKeyZ(Integer keyZ) {
        this.keyZ = keyZ;
    }

    public String getValueZ() {
        return valueZ;
    }

    public void setValueZ(String valueZ) {
        this.valueZ = valueZ;
    }

    public Integer getGroupingId() {
        return groupingId;
    }

    public void setGroupingId(Integer groupingId) {
        this.groupingId = groupingId;
    }
}
