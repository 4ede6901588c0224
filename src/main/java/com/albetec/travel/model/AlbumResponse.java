package com.albetec.travel.model;

import java.io.Serializable;

public class AlbumResponse implements Serializable {

    private Long fileId;
    private String completeUrl;

    public AlbumResponse() {
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public void setCompleteUrl(String completeUrl) {
        this.completeUrl = completeUrl;
    }
}
