/*
 * Holds one row of DOWNLOAD_ENTITY. When reading, DownloadEntityDao builds it with the
 * eight-argument constructor or refills it through the setters; when writing, it reads the fields
 * through the getters.
 */
package com.megvii.alibaba.door.data.local.entity;

/**
 * One download task, stored through DownloadEntityDao and keyed by downloadId (md5 of the url).
 */
public class DownloadEntity {

    /**
     * Primary key; while it is null the DAO treats the object as keyless, and an insert keeps
     * whatever value is set here.
     */
    private String downloadId;
    private String url;
    private String savePath;
    private String fileName;
    /**
     * Stored as a NOT NULL integer; this class gives its values no meaning.
     */
    private int downloadStatus;
    /**
     * Both sizes start at 0 on a fresh object and are stored as given, with no check that
     * downloadSize stays within totalSize.
     */
    private long totalSize;
    private long downloadSize;
    private String foreignKey;

    /**
     * Parameter order follows the table's column order, which readEntity relies on.
     */
    public DownloadEntity(String downloadId, String url, String savePath, String fileName,
                          int downloadStatus, long totalSize, long downloadSize, String foreignKey) {
        this.downloadId = downloadId;
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.downloadStatus = downloadStatus;
        this.totalSize = totalSize;
        this.downloadSize = downloadSize;
        this.foreignKey = foreignKey;
    }

    /**
     * Leaves the strings null and the numbers 0 until they are set.
     */
    public DownloadEntity() {
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }
}
