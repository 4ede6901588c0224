/*
 * Stores the app's local settings as one Sugar ORM record of four int switches: data saving,
 * message notices, sound and vibration. A new object starts with downloadGuide at 0 and the other
 * three at 1.
 */
package com.albetec.travel.model.local;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 本地的系统设置
 */
public class SystemSetting extends SugarRecord implements Serializable {

    /**
     * 是否节省流量
     */
    private int downloadGuide = 0;

    /**
     * 信息提醒
     */
    private int receiveMsgNotice = 1;

    /**
     * 声音
     */
    private int voice = 1;

    /**
     * 震动
     */
    private int shock = 1;

    /**
     * Sugar ORM creates records through a no-argument constructor; this one keeps the field
     * defaults 0, 1, 1, 1.
     */
    public SystemSetting() {
    }

    /**
     * Replaces all four defaults at once; the values are stored as given, with no range check.
     */
    public SystemSetting(int downloadGuide, int receiveMsgNotice, int voice, int shock) {
        this.downloadGuide = downloadGuide;
        this.receiveMsgNotice = receiveMsgNotice;
        this.voice = voice;
        this.shock = shock;
    }

    public int getDownloadGuide() {
        return downloadGuide;
    }

    public void setDownloadGuide(int downloadGuide) {
        this.downloadGuide = downloadGuide;
    }

    public int getReceiveMsgNotice() {
        return receiveMsgNotice;
    }

    public void setReceiveMsgNotice(int receiveMsgNotice) {
        this.receiveMsgNotice = receiveMsgNotice;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getShock() {
        return shock;
    }

    public void setShock(int shock) {
        this.shock = shock;
    }
}
