/*
 * Debug command that forwards an unzip request for asset OBB files to the command manager and
 * relays its progress back to the caller. getAssetsList builds a listener that logs each event and
 * passes it on to UnzipAssetsObbListInterface. It then normalises the size and file-list inputs
 * and invokes COMMAND_UNZIP_ASSETS_OBB_FILES_TWO with the listener, assets path, target path and
 * size.
 */
package com.syvolor.paysdk.universal.command.debug.command;

import android.util.Log;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.ObbFilesUnzipListener;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.command.debug.interfaces.UnzipAssetsObbListInterface;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@UniversalCommand(name = "testUnzipAssetsObbList")
public class TestUnzipAssetsObbList extends BaseUniversalCmd<UnzipAssetsObbListInterface> {
    @Override
    protected void handleParams(String paramString) {

    }

    @Override
    protected void handleExt(String arg) {
    }

    @CommandMethod
    public void getAssetsList(@ParamName(name = "assetsDir")String assetsPath, @ParamName(name = "files")JSONArray jsonArray, @ParamName(name = "totalSize") String totalSizeString, @ParamName(name = "targetPath") String targetPath) {
        ObbFilesUnzipListener listener = new ObbFilesUnzipListener() {
            @Override
            public void onProgress(int current, int total) {
                Log.d("testUnzipAsset","onProgress current:"+current +" total:"+total);
                getResultCalller().onProgress(current, total);
            }

            @Override
            public void onEachFileUnzipFinish(File unzipFile) {
                Log.d("testUnzipAsset","onEachFileUnzipFinish mFile:"+(unzipFile==null?"null":unzipFile.getAbsolutePath()));

                // A null file is reported as the literal string "null" rather than as a null path,
                // matching the log line above.
                getResultCalller().onEachFileUnzipFinish(unzipFile == null ? "null" : unzipFile.getAbsolutePath());
            }

            @Override
            public void onAllUnzipSuccess(ArrayList<String> filesArrayList) {
                Log.d("testUnzipAsset","onAllUnzipSuccess");
                // Converts the finished file names into a JSONArray, because the result interface
                // takes JSON, not a list.
                JSONArray jsonArray = new JSONArray(filesArrayList);
                getResultCalller().onAllUnzipSuccess(jsonArray);
            }

            @Override
            public void onFail(Exception e) {
                getResultCalller().onFail(e);
            }
        };

        // The size stays 0 when the string is missing or does not parse as a long. For example,
        // "2048" gives 2048, while "2 KB" or null leaves 0 and the parse error is swallowed.
        long totalSize = 0l;
        if (totalSizeString != null) {
            try {
                totalSize = Long.parseLong(totalSizeString);
            } catch (Exception e) {

            }
        }
        // A null file array is treated as empty, so the loop below runs zero times.
        int len = 0;
        if (jsonArray != null)
            len = jsonArray.length();

        ArrayList<String> inputFileList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            try {
                String fileName = (String) jsonArray.get(i);
                inputFileList.add(fileName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The parameter order is listener, assetsPath, targetPath, totalSize; results come back
        // only through the listener built above.
        CommandManager.getInstance().invoke(CommandManager.COMMAND_UNZIP_ASSETS_OBB_FILES_TWO, InvokeParam.Create()
                .setContext(getContext())
                .setParams(listener,assetsPath,targetPath,totalSize));
    }
}
