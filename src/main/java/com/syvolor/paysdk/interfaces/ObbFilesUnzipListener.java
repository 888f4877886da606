/*
 * Tracks OBB extraction: each finished file, progress counts, a failure exception, and a list of
 * strings on full success.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

import java.io.File;
import java.util.ArrayList;

/**
 * 解压Obb文件
 */
public interface ObbFilesUnzipListener extends IPublic {

    void onEachFileUnzipFinish(File newFile);

    void onFail(Exception ex);

    void onProgress(int progress, int count);

    void onAllUnzipSuccess(ArrayList<String> list);
}
