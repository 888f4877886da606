/*
 * Reports an unzip run. onProgress gives progress against a total, onEachFileUnzipFinish gives one
 * finished file, onAllUnzipSuccess gives a list of folder paths, and onFail gives an exception.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

import java.io.File;
import java.util.ArrayList;

public interface ObbFilesUnzipListener extends IPublic {
    void onProgress(int progress, int total);

    void onAllUnzipSuccess(ArrayList<String> unzipUnfolderPaths);

    void onEachFileUnzipFinish(File fUnzipFile);

    void onFail(Exception e);

}
