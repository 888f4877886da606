/*
 * Serializable settings for an asynchronous unzip: four fields with plain getters and setters and
 * no checks. By default the custom activity is off, override is off, ext files download
 * automatically, and the storage path is null until set.
 */
package com.lanvevex.paysdk.model;

import com.lanvevex.common.IPublic;

import java.io.Serializable;

/**
 * 分包模式中,异步解压时带下列参数的设置
 */
public class UnzipInfo implements Serializable, IPublic {

    /**
     * An explicit serialVersionUID means Java serialization does not derive one from the class
     * shape, so compatible field changes keep stored data loadable.
     */
    private static final long serialVersionUID = 3200994949219473533L;
    /**
     * true:使用开发者指定的界面作为解压界面 false:使用SDK提供的带进度条的解压界面
     */
    private boolean useCustomizedActivtiy = false;
    /**
     * 最终解压完成的文件路径
     */
    private String storageFolderAbsolutePath;
    /**
     * "true"解压覆盖同一路径下已存在的资源文件 "false"解压时不覆盖同一路径下的资源文件
     */
    private boolean enableOverride;
    /**
     * 是否自动下载ext文件
     */
    private boolean autoDownloadExtFiles = true;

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

    /**
     * enableOverride has no initializer, so it reads false until this setter runs.
     */
    public void setEnableOverride(boolean enableOverride) {
        this.enableOverride = enableOverride;
    }
}
