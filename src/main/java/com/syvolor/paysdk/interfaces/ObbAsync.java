/*
 * Called when OBB permission handling finishes, with a String-keyed map of ZipEntry objects.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

import java.util.HashMap;
import java.util.zip.ZipEntry;

public interface ObbAsync extends IPublic {

    void obbPermissionFinishCallBack(HashMap<String, ZipEntry> map);
}
