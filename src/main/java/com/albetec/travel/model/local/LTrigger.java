/*
 * Stores one timestamp per Sugar ORM record, the time a trigger fired, so each saved row keeps one
 * trigger time.
 */
package com.albetec.travel.model.local;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

public class LTrigger extends SugarRecord implements Serializable {
    /*触发时间*/
    private Date triggerDate;

    public Date getTriggerDate() {
        return triggerDate;
    }

    public void setTriggerDate(Date triggerDate) {
        this.triggerDate = triggerDate;
    }
}
