package com.albetec.travel.model;

import java.io.Serializable;
import java.util.Date;

public class CircleMessageList implements Serializable {

    private Long circleId;
    private Long relationId;
    private String completeName;
    private String circleImageUrl;
    private Integer haveFind;
    private Integer noReadNumber;
    private Date sentDate;
    private String content;

    public Long getCircleId() {
        return circleId;
    }

    public void setCircleId(Long circleId) {
        this.circleId = circleId;
    }

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public String getCompleteName() {
        return completeName;
    }

    public void setCompleteName(String completeName) {
        this.completeName = completeName;
    }

    public String getCircleImageUrl() {
        return circleImageUrl;
    }

    public void setCircleImageUrl(String circleImageUrl) {
        this.circleImageUrl = circleImageUrl;
    }

    public Integer getHaveFind() {
        return haveFind;
    }

    public void setHaveFind(Integer haveFind) {
        this.haveFind = haveFind;
    }

    public Integer getNoReadNumber() {
        return noReadNumber;
    }

    public void setNoReadNumber(Integer noReadNumber) {
        this.noReadNumber = noReadNumber;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
