/*
 * Turns a file into a Uri for an intent. From Android N on, it adds the read-grant flag and first
 * asks FileProvider for a content Uri under the package name plus ".fileProvider". If that lookup
 * throws, it replaces the VM StrictMode policy and uses reflection to turn off the
 * death-on-file-Uri-exposure check. It then falls back to a plain file Uri.
 */
package com.syvolor.paysdk.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;

public final class FileUris {
    public static Uri toUri(Intent intent, File file, Context context) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // 获取provider
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            } catch (Exception e) {
                try {
                    // provider获取失败，使用strictMode修改uri
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    builder.detectFileUriExposure();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    // 关闭uri暴露检查
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        uri = Uri.fromFile(file);
        return uri;
    }
}
