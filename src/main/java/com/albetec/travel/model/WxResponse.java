/*
 * Carries seven String values: appid, partnerid, prepayId, packageP, nonceStr, timestamp and sign.
 * Even the timestamp is text, so any numeric use needs parsing first.
 */
package com.albetec.travel.model;

import java.io.Serializable;

public class WxResponse implements Serializable {

    private String appid;
    private String partnerid;
    private String prepayId;
    /**
     * The field cannot be called package, because that word is a Java keyword. A reader that maps
     * by field name will therefore look for packageP.
     */
    private String packageP;
    private String nonceStr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageP() {
        return packageP;
    }

    public void setPackageP(String packageP) {
        this.packageP = packageP;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
