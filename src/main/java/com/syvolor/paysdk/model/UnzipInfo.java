/*
 * A serializable settings bean for extracting an archive: the target folder, whether existing
 * files may be overwritten, whether a customized activity is used, and whether extra files are
 * downloaded automatically.
 */
package com.syvolor.paysdk.model;

import com.syvolor.common.IPublic;

import java.io.Serializable;

public class UnzipInfo implements Serializable, IPublic {
    /**
     * This fixed id keeps earlier serialized instances readable across compatible field changes.
     */
    private static final long serialVersionUID = 3200994949219473533L;
    /**
     * 储存解压目录的绝对路径
     */
    private String storageFolderAbsolutePath;

    /**
     * 是否可以覆盖原文件
     */
    private boolean enableOverride;
    /**
     * 是否使用定制的activity
     */
    private boolean useCustomizedActivtiy = false;
    /**
     * 是否自动下载额外文件
     */
    private boolean autoDownloadExtFiles = true;

    /**
     * Before any setter is called, autoDownloadExtFiles is true, enableOverride and
     * useCustomizedActivtiy are false, and storageFolderAbsolutePath is null.
     */
    public boolean isAutoDownloadExtFiles() {
        return autoDownloadExtFiles;
    }

    public void setAutoDownloadExtFiles(boolean autoDownloadExtFiles) {
        this.autoDownloadExtFiles = autoDownloadExtFiles;
    }

    public boolean isUseCustomizedActivtiy() {
        return useCustomizedActivtiy;
    }

    public void setUseCustomizedActivtiy(boolean useCustomizedActivtiy) {
        this.useCustomizedActivtiy = useCustomizedActivtiy;
    }

    public String getStorageFolderAbsolutePath() {
        return storageFolderAbsolutePath;
    }

    public void setStorageFolderAbsolutePath(String storageFolderAbsolutePath) {
        this.storageFolderAbsolutePath = storageFolderAbsolutePath;
    }

    public boolean isEnableOverride() {
        return enableOverride;
    }

    public void setEnableOverride(boolean enableOverride) {
        this.enableOverride = enableOverride;
    }
}
