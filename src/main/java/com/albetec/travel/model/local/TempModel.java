/*
 * Describes one file of a guide package download: its URL and the size given for it, or 0 when
 * unknown. buildDownloadModel sums these sizes into DownloadModel.fileSize.
 */
package com.albetec.travel.model.local;

import java.io.Serializable;

public class TempModel implements Serializable {

    private String url;
    private long fileSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
