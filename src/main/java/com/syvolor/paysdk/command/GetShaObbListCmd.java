package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.ObbAsync;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * Reads the file list of the app's encrypted main obb. The obb holds a mapping entry, named by
 * getMappingFileName, whose UTF-8 JSON text is {"keys": {package: XOR key}, "files": {file name:
 * entry name in the obb}}. doInvoke fills mMappingMap and mObbFilesMap from it (both stay null
 * until it runs; a missing obb or mapping leaves them empty) and hands mObbFilesMap to the
 * ObbAsync in param 0, if one is given. Params may be null.
 */
public class GetShaObbListCmd extends IComandImpl {

    public static HashMap<String, ZipEntry> mObbFilesMap = null;
    public static HashMap<String, String> mMappingMap = null;

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        Context context = param.getContext();
        HashMap<String, ZipEntry> files = new HashMap<String, ZipEntry>();
        HashMap<String, String> mapping = new HashMap<String, String>();
        String obbPath = getExtResourceFilePath(context);
        if (obbPath != null) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(obbPath);
                ZipEntry mappingEntry = zipFile.getEntry(getMappingFileName(context));
                if (mappingEntry != null) {
                    JSONObject json = new JSONObject(readText(zipFile.getInputStream(mappingEntry)));
                    JSONObject keys = json.optJSONObject("keys");
                    JSONObject names = json.optJSONObject("files");
                    for (Iterator<String> it = keys == null ? null : keys.keys(); it != null && it.hasNext(); ) {
                        String pkg = it.next();
                        mapping.put(pkg, keys.getString(pkg));
                    }
                    for (Iterator<String> it = names == null ? null : names.keys(); it != null && it.hasNext(); ) {
                        String name = it.next();
                        String entryName = names.getString(name);
                        ZipEntry entry = zipFile.getEntry(entryName);
                        // A listed entry missing from the obb is kept by name, so the unzip
                        // commands report it as not found.
                        files.put(name, entry != null ? entry : new ZipEntry(entryName));
                    }
                } else {
                    LogUtil.e("obb mapping entry not found");
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        mMappingMap = mapping;
        mObbFilesMap = files;
        Object[] params = param.getParams();
        if (params != null && params.length > 0 && params[0] instanceof ObbAsync) {
            ((ObbAsync) params[0]).obbPermissionFinishCallBack(mObbFilesMap);
        }
    }

    private static String readText(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Override
    public Object returnValue(String key, Object... params) {
        return null;
    }

    public static String getOnlineSaveFilePath(Context context) {
        return CmdUnzipVObbFilesNew.getOnlineSaveFilePath(context);
    }

    public static String getExtResourceFilePath(Context context) {
        return CmdUnzipVObbFilesNew.getExtResourceFilePath(context);
    }

    public static String getMappingFileName(Context context) {
        return CmdUnzipVObbFilesNew.getMappingFileName(context);
    }
}
