/*
 * Receives a map from string keys to ZipEntry objects through obbPermissionFinishCallBack.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

import java.util.HashMap;
import java.util.zip.ZipEntry;

public interface ObbAsync extends IPublic {
    void obbPermissionFinishCallBack(HashMap<String, ZipEntry> obbFileInfos);
}
