/*
 * Static helpers for the SDK's storage-permission flow: preference flags that record earlier asks
 * and refusals, a rationale check, a write probe for the OBB directory, dialog text chosen by ask
 * type, and one shared PermissionInfo slot. PermissionTask writes the slot after a denial, and
 * each new BasePermissionRequest constructor reads it and reuses it when the type matches. Flags
 * go through PrefsUtil under SdkConstants keys, and several checks report their outcome to
 * AnalyticsReporter.
 */
package com.syvolor.paysdk.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.lanvevex.common.system.FileUtils;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.bridge.AppContextProvider;
import com.syvolor.paysdk.channel.SdkConstants;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class PermissionUtil {

    /**
     * Concatenates with no separator, so {"a","b"} gives "ab"; null or empty input gives the empty
     * string.
     */
    public static String joinStrings(String[] array) {
        if (array == null || array.length == 0) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            result.append(array[i]);
        }
        return result.toString();
    }

    /**
     * Prints the whole trace, causes included, into an in-memory writer and returns it as text; tr
     * must not be null.
     */
    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        //异常的堆栈信息
        tr.printStackTrace(pw);
        return sw.toString();
    }

    public static boolean isFirstAskDone(Context context) {
        // Reads the askOnceKey flag from the SDK prefs file, which defaults to false when it was
        // never stored.
        return PrefsUtil.getBoolean(context, SdkConstants.prefsName, SdkConstants.askOnceKey, false);
    }

    public static void markFirstAskDone(Context context) {
        // Writes the hasRefusedKey flag, which is the flag shouldShowRationale checks before it
        // asks the system anything.
        PrefsUtil.putBoolean(context, SdkConstants.prefsName, SdkConstants.hasRefusedKey, true);
    }

    public static void markPermissionAsked(Context context) {
        PrefsUtil.putDefaultBoolean(context, SdkConstants.shootAskedKey, true);
    }

    public static boolean isSaveShootAllowed(Context context, int type) {
        //保存截图的权限，只申请一次
        if (type == 16) {
            // Only type 16 consults the stored flag. BasePermissionRequest treats true here like
            // an already granted permission and skips asking.
            return PrefsUtil.getBoolean(context, SdkConstants.prefsName, SdkConstants.shootAskedKey, false);
        }

        return false;
    }


    @TargetApi(26)
    public static boolean shouldShowRationale(final Context context) {
        // Defaults to true, so a user with no recorded refusal is treated as one who may still be
        // shown the rationale.
        boolean result = true;
        if (PrefsUtil.getBoolean(context, SdkConstants.prefsName, SdkConstants.hasRefusedKey, false)) {
            // The cast comes first, so when the refusal flag is set, context must be an Activity
            // or a ClassCastException escapes.
            Activity activity = (Activity) context;
            LogUtil.d("isUiCanShow111");

            if (AppContextProvider.getInstance().isInitialized()) {
                PackageManager pm = AppContextProvider.getInstance().getContext().getPackageManager();
                try {
                    LogUtil.d(pm.getClass().getName());
                    // Finds shouldShowRequestPermissionRationale by name among the
                    // PackageManager's own declared methods and, on the first match, returns its
                    // answer for WRITE_EXTERNAL_STORAGE. If nothing matches or the call throws,
                    // control falls through to the Activity method below.
                    Method[] ms = pm.getClass().getDeclaredMethods();
                    for (int i = 0; i < ms.length; i++) {
                        if (ms[i].getName().equals("shouldShowRequestPermissionRationale")) {
                            LogUtil.d("isUiCanShow222-1");
                            result = (Boolean) ms[i].invoke(pm, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            LogUtil.d("isUiCanShow333-" + result);
                            return result;
                        }
                    }

                } catch (Exception ex) {
                    LogUtil.e(ex);
                }

            }
            LogUtil.d("isUiCanShow333");
            result = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return result;
    }

    public static boolean isForceMode(Context context) {
        return SyvolorConfig.getIsForce(context);
    }

    public static boolean isSdkWindowFirst(Context context) {
        return SyvolorConfig.getIsSdkWindowFirst(context);
    }

    /**
     * Process-wide slot that is null until set. PermissionTask sets it on denial and the
     * BasePermissionRequest constructor reads it.
     */
    public static PermissionInfo config = null;

    public static void setConfig(PermissionInfo config) {
        PermissionUtil.config = config;
    }

    public static PermissionInfo getConfig() {
        return config;
    }

    public static String getObbPath(Context context) {
        // Builds <external storage>/Android/obb/<package name>.
        String path = Environment.getExternalStorageDirectory().toString()
                + File.separator + "Android" + File.separator + "obb" + File.separator +
                context.getPackageName();

        try {
            File dir = new File(path);
            // A failure to create the directory is ignored, so the returned path may not exist.
            dir.mkdirs();
        } catch (Exception e) {
            //ignore
        }

        return path;
    }

    /**
     * 尝试在目录中写入临时文件，因权限不足而写入失败时返回 true
     */
    public static boolean canWriteToDir(Context context, String dirPath) {
        boolean result = false;
        FileWriter writer = null;

        try {
            FileUtils.createDir(dirPath);

            if (!dirPath.endsWith("/")) {
                dirPath += "/";
            }

            // Appends to a probe file named 111, so an existing file of that name is extended
            // rather than replaced, and the finally block deletes it.
            writer = new FileWriter(dirPath + "111", true);
            writer.write("123");
            writer.close();
        } catch (Exception ex) {
            LogUtil.e(ex);

            // Only messages that mention Permission or denied count as a permission failure. Any
            // other error leaves result false.
            if (ex.getMessage().contains("Permission") || ex.getMessage().contains("denied")) {
                AnalyticsReporter.getInstance().reportObbPermissionCheck(context, true);
                result = true;
            }

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            // The probe file is removed whether or not the write succeeded.
            File f = new File(dirPath + "111");
            if (f.exists()) {
                f.delete();
            }
        }

        // Each call reports exactly one outcome: true inside the catch, false here.
        if (!result) {
            AnalyticsReporter.getInstance().reportObbPermissionCheck(context, false);
        }
        return result;
    }

    public static boolean isNotLoadGameType(int type) {
        // True for every type except 2, which getPermissionMessage maps to the load-game text.
        return type != 2;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getPermissionMessage(Context context, int type) {
        // Each message is a shared heading, a CRLF break and a per-type line. The types are
        // single-bit values, so type 4 gives heading + "\r\n" + the kefu_send_pic text, and an
        // unmatched value such as 3 falls back to the load-game text.
        String prefix = ResourceUtil2.getString(context, "witchsplay_permission_for", "") + "\r\n";
        if (type == 1) {
            return prefix + ResourceUtil2.getString(context, "witchsplay_permission_for_visitor_login", "");
        } else if (type == 2) {
            return prefix + ResourceUtil2.getString(context, "witchsplay_permission_for_load_game", "");
        } else if (type == 4) {
            return prefix + ResourceUtil2.getString(context, "witchsplay_permission_for_kefu_send_pic", "");
        } else if (type == 8) {
            return prefix + ResourceUtil2.getString(context, "witchsplay_permission_for_select_account", "");
        } else if (type == 16) {
            return prefix + ResourceUtil2.getString(context, "witchsplay_permission_for_save_shoot", "");
        } else if (type == 32) {
            return prefix + ResourceUtil2.getString(context, "witchsplay_permission_for_force_update", "");
        } else {
            return prefix + ResourceUtil2.getString(context, "witchsplay_permission_for_load_game", "");
        }
    }

    public static String getPermissionTitle(Context context) {
        return ResourceUtil2.getString(context, "witchsplay_permission_title", "");
    }

    /**
     * 通过反射让对话框的标题和消息可以多行显示
     */
    public static void setDialogSingleLine(Dialog dialog) {
        try {
            // Reads AlertDialog's private mAlert controller, then its message and title views, and
            // turns off single-line mode on both. Any reflection failure is printed and ignored. A
            // plain Dialog fails at mAlert.get and nothing changes, while a failure on the title
            // keeps the message change.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);

            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setSingleLine(false);

            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setSingleLine(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
