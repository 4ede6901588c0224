/*
 * Extends City with English name, introduction and guide text, integer score and find counters,
 * one AppFile and a list of ScenicResponce entries, so one object carries the inherited city
 * fields plus these extra ones. Accessors store and return references as given; nothing is copied
 * or checked.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.List;

public class CityExtend extends City implements Serializable {

    private String englishName;
    private String introduction;
    private String cityGuide;
    private Integer score;
    private Integer find;
    private AppFile appFile;
    /**
     * The list reference is kept as passed in, so changes the caller makes through its own
     * reference show here too; it is null until set.
     */
    private List<ScenicResponce> hotScenics;

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCityGuide() {
        return cityGuide;
    }

    public void setCityGuide(String cityGuide) {
        this.cityGuide = cityGuide;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getFind() {
        return find;
    }

    public void setFind(Integer find) {
        this.find = find;
    }

    public AppFile getAppFile() {
        return appFile;
    }

    public void setAppFile(AppFile appFile) {
        this.appFile = appFile;
    }

    public List<ScenicResponce> getHotScenics() {
        return hotScenics;
    }

    public void setHotScenics(List<ScenicResponce> hotScenics) {
        this.hotScenics = hotScenics;
    }
}
