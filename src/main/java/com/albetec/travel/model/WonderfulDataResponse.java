/*
 * Groups three result lists, cities, scenic spots and guide packages, into one response object.
 * Each list is null until it is set.
 */
package com.albetec.travel.model;

import java.util.List;

public class WonderfulDataResponse {

    private List<CityColligate> cityList;

    private List<ScenicColligate> scenicList;

    /**
     * Has no access modifier, so classes in this package can read and write it directly as well as
     * through the accessors.
     */
    List<GuidePackageColligate> guidePackageList;

    public List<CityColligate> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityColligate> cityList) {
        this.cityList = cityList;
    }

    public List<ScenicColligate> getScenicList() {
        return scenicList;
    }

    public void setScenicList(List<ScenicColligate> scenicList) {
        this.scenicList = scenicList;
    }

    public List<GuidePackageColligate> getGuidePackageList() {
        return guidePackageList;
    }

    public void setGuidePackageList(List<GuidePackageColligate> guidePackageList) {
        this.guidePackageList = guidePackageList;
    }
}
