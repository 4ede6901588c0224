/*
 * Keeps a user's real-name verification data on the device as a Sugar ORM record: the name, the ID
 * number and four card photos. Each photo is held twice, as an id and as a URL. getParam sends
 * only the four ids with the name and number, so the URL fields and userId do not reach that query
 * string.
 */
package com.albetec.travel.model.local;

import android.net.Uri;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 实名认证信息的本地记录
 */
public class Certification extends SugarRecord implements Serializable  {

    // 用户id
    private Long userId;

    // 真实姓名
    private String idCardName;

    // 身份证号
    private String idCardNumber;

    // 人脸正面关联id
    private Long facePathId;
    // 人脸正面URL
    private String facePath;

    // 国徽面关联id
    private Long nationalPathId;
    // 国徽面URL
    private String nationalPath;

    // 手持人脸面关联id
    private Long handCardFacePathId;
    // 手持人脸面URL
    private String handCardFacePath;

    // 手持国徽面关联id
    private Long handCardNationalPathId;
    // 手持国徽面URL
    private String handCardNationalPath;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public void setIdCardName(String idCardName) {
        this.idCardName = idCardName;
    }

    /**
     * The ID number is kept as a String, so no digit is lost to number parsing; getParam passes it
     * through Uri.encode.
     */
    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public Long getFacePathId() {
        return facePathId;
    }

    public void setFacePathId(Long facePathId) {
        this.facePathId = facePathId;
    }

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    public Long getNationalPathId() {
        return nationalPathId;
    }

    public void setNationalPathId(Long nationalPathId) {
        this.nationalPathId = nationalPathId;
    }

    public String getNationalPath() {
        return nationalPath;
    }

    public void setNationalPath(String nationalPath) {
        this.nationalPath = nationalPath;
    }

    public Long getHandCardFacePathId() {
        return handCardFacePathId;
    }

    public void setHandCardFacePathId(Long handCardFacePathId) {
        this.handCardFacePathId = handCardFacePathId;
    }

    public String getHandCardFacePath() {
        return handCardFacePath;
    }

    public void setHandCardFacePath(String handCardFacePath) {
        this.handCardFacePath = handCardFacePath;
    }

    public Long getHandCardNationalPathId() {
        return handCardNationalPathId;
    }

    public void setHandCardNationalPathId(Long handCardNationalPathId) {
        this.handCardNationalPathId = handCardNationalPathId;
    }

    public String getHandCardNationalPath() {
        return handCardNationalPath;
    }

    public void setHandCardNationalPath(String handCardNationalPath) {
        this.handCardNationalPath = handCardNationalPath;
    }


    /**
     * code is appended as given; the typed name and number are URL encoded. Null fields print as
     * the text "null".
     */
    public String getParam(String code) {

        // The face id goes out as cardFileBefore, the national emblem id as cardFileAfter, and the
        // two hand-held ids as handFileBefore and handFileAfter. Example: code A1, a name
        // containing a space and ids 5, 6, 7, 8 give ?code=A1&idCardName= with the space sent as
        // %20, then &cardFileBefore=5&cardFileAfter=6&handFileBefore=7&handFileAfter=8. No base
        // path is included, so the caller must put one in front.
        return "?code=" + code +
                "&idCardName=" + Uri.encode(this.idCardName) +
                "&idCardNumber=" + Uri.encode(this.idCardNumber) +
                "&cardFileBefore=" + this.facePathId +
                "&cardFileAfter=" + this.nationalPathId +
                "&handFileBefore=" + this.handCardFacePathId +
                "&handFileAfter=" + this.handCardNationalPathId;
    }
}
