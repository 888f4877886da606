package com.syvolor.paysdk.download;

import java.io.File;

/**
 * One file for ApkDownloader to fetch: its url, the expected md5, the folder it is saved in and
 * the callback told of progress and result. The file name is the last segment of the url's path.
 * For a game resource zip, localPath is the folder the zip is unpacked into.
 */
public final class DownloadRequest {
    public String url;
    private String md5;
    private String saveDir;
    private int mode;
    private int threadCount = 1;
    private String srcDirPath;
    private String localPath;
    private DownloadCallback callback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        if (url == null) {
            return null;
        }
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** saveDir/fileName: where the download is written. */
    public String getFilePath() {
        return saveDir + File.separator + getFileName();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setSrcDirPath(String srcDirPath) {
        this.srcDirPath = srcDirPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** The downloaded archive. */
    public String getSrcFilePath() {
        return getFilePath();
    }

    /** The folder the archive is unpacked into. */
    public String getSrcFileFolder() {
        return localPath;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }
}
