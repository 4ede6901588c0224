/*
 * Tracks the download of one guide package. GuideHelper.buildDownloadModel fills it, setting
 * fileCount and fileSize from the deduplicated file list and setting download and state to 0.
 * startDownload saves it once and tags every FileDownloader task with it. getDownloadStatus reads
 * download back as 已下载 or 下载中, or reports 未下载 when no record exists.
 */
package com.albetec.travel.model.local;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

/**
 * 导游包下载记录；id 为导游包id
 */
public class DownloadModel extends SugarRecord implements Serializable {

    private Long guidePackageId;
    private String guidePackageName;
    private String imgUrl;
    /**
     * This is the sum of the sizes given for each queued file. Files whose size was unknown add 0,
     * so the total can be lower than the bytes actually fetched.
     */
    private long fileSize;
    private int fileCount;
    private long downloadSize;
    private int downloadCount;
    //1 已下载完成 0 下载中
    private int download;
    private int state;
    private boolean selected;
    //待下载的文件
    @Ignore
    private List<TempModel> models;

    public DownloadModel() {
    }

    public Long getGuidePackageId() {
        return guidePackageId;
    }

    public void setGuidePackageId(Long guidePackageId) {
        this.guidePackageId = guidePackageId;
    }

    public String getGuidePackageName() {
        return guidePackageName;
    }

    public void setGuidePackageName(String guidePackageName) {
        this.guidePackageName = guidePackageName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<TempModel> getModels() {
        return models;
    }

    public void setModels(List<TempModel> models) {
        this.models = models;
    }
}
