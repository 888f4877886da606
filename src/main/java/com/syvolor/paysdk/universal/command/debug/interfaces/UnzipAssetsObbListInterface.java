/*
 * Callback contract for the debug OBB unzip command, with one method per listener event forwarded
 * by TestUnzipAssetsObbList.
 */
package com.syvolor.paysdk.universal.command.debug.interfaces;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;
import com.syvolor.paysdk.universal.annotation.Sensitive;

import org.json.JSONArray;

public interface UnzipAssetsObbListInterface extends IPublic {
    /**
     * Progress and per-file events both use label "1", while final success uses "0" and failure
     * uses "10".
     */
    @CommandMeta(name = "unzip", label = "1")
    public void onProgress(@ParamDefault(value = "current") int current, @ParamDefault(value = "total") int total);

    @CommandMeta(name = "eachFinish", label = "1")
    public void onEachFileUnzipFinish(@ParamDefault(value = "unzipFile") String unzipFile);

    @CommandMeta(name = "succeed", group = "succeed", label = "0")
    public void onAllUnzipSuccess(@ParamDefault(value = "filesArrayList") JSONArray filesArrayList);

    @CommandMeta(name = "fail", label = "10")
    public void onFail(@Sensitive Exception e);
}
