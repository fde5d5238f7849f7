package com.bravimex.smartassist.features.upgrade.ui.model;

import java.io.Serializable;

/**
 * 新版信息类
 */
public class UpgradeInfo2 extends IconBase implements Serializable {
    /**
     * Serialization writes only the fields declared here. IconBase is not Serializable, so icon is
     * not written and comes back null after deserialization.
     */
    private int versionCode;
    private String title;
    private String description;
    private String url;
    private String md5;
    /**
     * Unlike downloadedBytes and totalBytes, this is an int, so it cannot hold sizes above
     * Integer.MAX_VALUE bytes.
     */
    private int fileSize;
    private String filePath;
    /**
     * No setter keeps downloaded, downloadedBytes and totalBytes consistent with each other;
     * callers must update them together.
     */
    private long downloadedBytes;
    private long totalBytes;
    /**
     * filePath and localPath are separate fields, and setting one never changes the other.
     */
    private String localPath;
    /**
     * md5 and checksum are also stored independently.
     */
    private String checksum;
    private boolean forced;
    private String releaseDate;
    private boolean downloaded;
    private String extra;
    private int status;
    /**
     * Starts at 0; nothing here increments it or puts a limit on it.
     */
    private int retryCount = 0;
    private String changelog;

    /**
     * Like forced and downloaded, this is false until set.
     */
    private boolean silent;

    /**
     * Get the version code
     * 获取新版本的版本号
     * @return version code
     */
    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Set the version code
     *
     * @param versionCode version code
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Get the title
     * 获取新版标题
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the description
     * 获取新版更新内容
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description
     *
     * @param description description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the download URL
     *
     * @return download URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set the download URL
     *
     * @param url download URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Get the MD5 checksum
     * ota版本文件md5值
     * @return md5 checksum
     */
    public String getMd5() {
        return md5;
    }

    /**
     * Set the MD5 checksum
     *
     * @param md5 md5 checksum
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Get the file size in bytes
     * 获取新版文件大小
     * @return file size
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * Set the file size in bytes
     *
     * @param fileSize file size
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Get the downloaded file path
     * ota版本文件路径
     * @return file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Set the downloaded file path
     *
     * @param filePath file path
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Get downloaded bytes
     *
     * @return downloaded bytes
     */
    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Set downloaded bytes
     *
     * @param downloadedBytes downloaded bytes
     */
    public void setDownloadedBytes(long downloadedBytes) {
        // Stored as given; nothing checks it against totalBytes.
        this.downloadedBytes = downloadedBytes;
    }

    /**
     * Get total bytes to download
     *
     * @return total bytes
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Set total bytes to download
     *
     * @param totalBytes total bytes
     */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Get local file path
     *
     * @return local path
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Set local file path
     *
     * @param localPath local path
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Get checksum
     *
     * @return checksum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Set checksum
     *
     * @param checksum checksum
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Check if update is forced
     *
     * @return true if forced
     */
    public boolean isForced() {
        return forced;
    }

    /**
     * Set if update is forced
     *
     * @param forced true if forced
     */
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Get release date
     *
     * @return release date
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Set release date
     *
     * @param releaseDate release date
     */
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * Check if file is already downloaded
     *
     * @return true if downloaded
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Set downloaded status
     *
     * @param downloaded true if downloaded
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Get download status
     *
     * @return status code
     */
    public int getStatus() {
        // The int is stored as given; this class defines no status constants.
        return status;
    }

    /**
     * Set download status
     *
     * @param status status code
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Get changelog
     *
     * @return changelog
     */
    public String getChangelog() {
        return changelog;
    }

    /**
     * Set changelog
     *
     * @param changelog changelog
     */
    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    /**
     * Get extra fields
     *
     * @return extra string
     */
    public String getExtra() {
        return extra;
    }

    /**
     * Set extra fields
     *
     * @param extra extra string
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Get retry count
     *
     * @return retry count
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Set retry count
     *
     * @param retryCount retry count
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * if silent update
     */
    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

}
