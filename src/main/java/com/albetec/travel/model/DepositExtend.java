/*
 * Adds a package name and a package image string to everything inherited from Deposit, and stays
 * serializable so the combined object can be passed as one value.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class DepositExtend extends Deposit implements Serializable {

    private String packageName;
    private String packageImg;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageImg() {
        return packageImg;
    }

    public void setPackageImg(String packageImg) {
        this.packageImg = packageImg;
    }
}
