/*
 * Turns Intent URI strings or package names into Intents and hands them to Android to start
 * activities or services, stop services, send broadcasts, and add or remove home-screen shortcuts.
 * The start methods catch every Throwable and report only a boolean, which turns true once the
 * platform call returns without throwing. Shortcut creation runs from the URL- and resource-based
 * addShortcut overloads, which decode an icon on a new thread via ThreadUtil2, into the Bitmap
 * overload, which scales the icon and broadcasts the install request. Removal parses its URI in a
 * task posted through ThreadUtil2 with a delay argument of 500.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanvevex.common.system.ThreadUtil2;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * {@link Intent}操作的封装
 */
public class IntentUtil {
    
    /**
     * 通过Intent的URI启动Activity<br/>
     *@param context
     *@param uri
     *@param title
     *@return
     */
    public static boolean startActivityByUriWithChooser(Context context, String uri,int flags,String title){
        // Stays false if the URI fails to parse or startActivity throws; true means only that
        // startActivity returned, since no check is made here that any app can handle the intent.
        boolean hasActionStarted = false;
        try {
            Intent intent = Intent.parseUri(uri, flags);
            if(intent != null){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent = Intent.createChooser(intent,title);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                hasActionStarted = true;
            }
        } catch (Throwable e) {
        }
        return hasActionStarted;
    }
    
    /**
     * 通过Intent的URI启动Activity<br/>
     *@param context
     *@param uri
     *@param flags
     *@return
     */
    public static boolean startActivityByUri(Context context, String uri,int flags){
        // Unlike the chooser variant, this resolves the intent first, so a URI that no installed
        // activity handles returns false instead of reaching startActivity.
        boolean hasActionStarted = false;
        try {
            Intent intent = Intent.parseUri(uri, flags);
            if(intent != null){
                PackageManager pmActivity = context.getPackageManager();
                // With flags 0 this lists every activity matching the intent; an empty list is the
                // no-handler case that would otherwise throw ActivityNotFoundException.
                List<ResolveInfo> list = pmActivity.queryIntentActivities(intent, 0);
                if(list != null && list.size() > 0){
                    // The flags argument only controls how the URI is parsed; it is not added to
                    // the launched intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    hasActionStarted = true;
                }
            }
        } catch (Throwable e) {
        }
        return hasActionStarted;
    }
    
    /**
     * 通过Intent的URI启动Service<br/>
     *@param context
     *@param uri
     *@param flags
     *@return
     */
    public static boolean startServiceByUri(Context context, String uri,int flags){
        // True means startService did not throw; the ComponentName it returns is not checked, so a
        // URI naming no existing service can still yield true.
        boolean hasActionStarted = false;
        try {
            Intent intent = Intent.parseUri(uri, flags);
            if(intent != null){
                context.startService(intent);
                hasActionStarted = true;
            }
        } catch (Throwable e) {
        }
        return hasActionStarted;
    }

    /**
     * 通过Intent的URI停止对应的service组件<br/>
     * @param context
     * @param uri
     * @param flags
     * @return
     */
    public static boolean stopServiceByUri(Context context, String uri,int flags){
        boolean hasActionStarted = false;
        try {
            Intent intent = Intent.parseUri(uri, flags);
            if(intent != null){
                // Here the result is stopService's own answer, true only if a matching running
                // service was stopped.
                hasActionStarted = context.stopService(intent);
            }
        } catch (Throwable e) {
        }
        return hasActionStarted;
    }
    
    /**
     * 通过包名启动Activity<br/>
     *@param context
     *@param packageName
     *@return
     */
    public static boolean startActivityByPackageName(Context context, String packageName, int flags){
        // In this overload the flags are added to the launch intent itself, unlike the URI
        // methods, where flags steer parsing.
        boolean hasActionStarted = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager != null){
                // Null when the package is not installed or has no launcher activity, which leaves
                // the result false.
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if(intent != null){
                    intent.addFlags(flags);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    hasActionStarted = true;
                }
            }
        } catch (Throwable e) {
        }
        return hasActionStarted;
    }
    
    /**
     * to start launcher for response home key <br/>
     *@param context
     */
    public static Intent getHomeLauncherIntent(Context context){
        // Only builds the intent; an ACTION_MAIN plus CATEGORY_HOME intent resolves to the
        // device's home app when a caller starts it.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        // setFlags replaces any flags already present rather than adding to them.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        return homeIntent;
    }
    

    /**
     * 通过包名得到启动Activity的Intent对象<br/>
     *@param context
     * @param packageName
     * @return
     */
    public static Intent getIntentForStartActivityByPackagename(Context context, String packageName){
        // Same lookup as startActivityByPackageName but hands back the intent unstarted; null
        // covers a missing package, no launcher activity, or any thrown error.
        try {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager != null){
                Intent mIntent = packageManager.getLaunchIntentForPackage(packageName);
                if(mIntent != null){
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return mIntent;
                }
            }
        } catch (Throwable e) {
            
        }
        return null;
    }
    
    
    /**
     * 通过自动解析uri_Intent，获取应用程序下所有能作用显隐式动作组合成智能意图<br/>
     *@param context
     *@param uri_Intent
     *@return
     */
    public static List<Intent> getIntentList(Context context, String uri_Intent){
        // Builds one explicit intent per activity that resolves the parsed URI; the list is never
        // null, and the capacity of 6 is only an initial size.
        List<Intent> intentList = new ArrayList<Intent>(6);
        try {
            PackageManager pManager = context.getPackageManager();
            String selfPkgName = context.getPackageName();
            Intent request = Intent.parseUri(uri_Intent, 0);
            List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(request, 0);
            for(int i = 0, size = resolveInfos.size();i < size;i++){
                ResolveInfo rInfo = resolveInfos.get(i);
                String pkgName = rInfo.activityInfo.packageName;
                String className = rInfo.activityInfo.name;
                Intent item = new Intent();
                item.setClassName(pkgName, className);
                item.setAction(request.getAction());
                // setDataAndType is used because setData clears the type and setType clears the
                // data, so calling them one after the other would lose one of the two.
                item.setDataAndType(request.getData(), request.getType());
                Set<String> categories = request.getCategories();
                if(categories != null){
                    for(String cate : categories){
                        item.addCategory(cate);
                    }
                }
                // The parsed request's flags are copied so each explicit copy launches the same
                // way the implicit request would.
                item.setFlags(request.getFlags());
                // Activities from this app's own package go to the front. Example: handlers
                // resolved in order from package A, self, B give [self, A, B]; two self handlers
                // each insert at index 0, so they end up in reverse order of resolution.
                if(pkgName != null && pkgName.equalsIgnoreCase(selfPkgName)){
                    intentList.add(0, item);
                }else{
                    intentList.add(item);
                }
                
            }
        } catch (Exception e) {
            
        }
        // On a parse failure this returns whatever was collected so far, possibly an empty list.
        return intentList;
    }
    
    /**
     *  启动程序<br/>
     * 
     * @param packageName 包名
     */
    public static boolean startActivityByPackageName(Context context, String packageName){
        // Same as the three-argument overload with no extra flags added.
        boolean hasActionStarted = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager != null){
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if(intent != null){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    hasActionStarted = true;
                }
            }
        } catch (Throwable e) {
        }
        return hasActionStarted;
    }
        
    /**
     * @param context
     * @param apk_pkgName
     * @param market_package // Market包名,定制Market传入定制定制Market的包名
     * @return 0
     */
    public static int gotoPrefMarket(Context context,String apk_pkgName,
            String market_package)
    {
        // The query below is not inside the try, so an error from PackageManager here propagates
        // to the caller; the method returns 0 on every path that returns.
        List<Intent> marketIntents = new ArrayList<Intent>();
        PackageManager pManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(market_package);
        intent.setData(Uri
                .parse("market://details?id=" + apk_pkgName));

        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
        for(int i = 0, size = resolveInfos.size();i < size;i++){
            ResolveInfo rInfo = resolveInfos.get(i);
            String pkgName = rInfo.activityInfo.packageName;
            String className = rInfo.activityInfo.name;
            // Each copy is made explicit with the resolved class name, so it no longer depends on
            // the setPackage restriction.
            Intent item = new Intent(Intent.ACTION_VIEW);
            item.setData(Uri.parse("market://details?id=" + apk_pkgName));
            item.setClassName(pkgName, className);
            marketIntents.add(item);
        }
        
        // 没有可处理该链接的市场
        if(marketIntents.isEmpty()){
            return 0;
        }
        // Only the first resolved activity is launched; the rest of the list is unused.
        Intent startIntent = marketIntents.get(0);
        try {
            // setFlags replaces any existing flags; NEW_TASK is needed because the Context may not
            // be an Activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String uri_String = startIntent.toUri(0);
            LogUtil.e(uri_String);
            context.startActivity(startIntent);
        } catch (Exception e) {
            // new Throwable().getStackTrace()[0] yields this method's own class, method and line,
            // used as a location tag in the log.
            LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
        }
        return 0;
    }
    
    /**
     * 通过Intent的URI启动广播接收器<br/>
     * @param context
     * @param uri                  
     * @param flags
     * @param receiverPermission 发送广播所必须的权限：注册了该权限，应用程序才具有发送广播的权限
     * @return
     */
    public static boolean sendBroadcastByUri(Context context, String uri,int flags,String receiverPermission){
        // True means the broadcast was sent, not that any receiver got it.
        boolean hasActionStarted = false;
        try {
            Intent intent = Intent.parseUri(uri, flags);
            if(intent != null){
                // With a permission, only receivers that hold it receive the broadcast; null sends
                // it without that restriction.
                if(receiverPermission != null){//带有权限的广播信号
                    context.sendBroadcast(intent, receiverPermission);
                }else{//没有权限的广播信号
                    context.sendBroadcast(intent);
                }
                hasActionStarted = true;
            }
        } catch (Throwable e) {
        }
        return hasActionStarted;
    }
    
    /**
     * 通过在线资源:网络图片和程序入口Intent的URI地址快捷创建程序快捷键
     * @param context
     *@param action_uri
     *@param icon_url
     *@param shortcut_name
     */
    public static void addShortcut(final Context context,final String action_uri,final String icon_url,final String shortcut_name){
        // Passes 0 as the resource, so if the URL icon cannot be decoded no fallback is tried and
        // no shortcut is added.
        addShortcut(context, action_uri, icon_url, shortcut_name,0);
    }
    
    /**
     * 通过在线资源:网络图片和程序入口Intent的URI地址快捷创建程序快捷键;配置当在线资源:网络图片加载不出来进，默认的本地图片
     * @param context
     *@param action_uri
     *@param default_iconRes
     *@param shortcut_name
     */
    public static void addShortcut(final Context context,final String action_uri,final int default_iconRes,final String shortcut_name){
        // Passes a null URL, so the local resource is the only icon source.
        addShortcut(context, action_uri,null, shortcut_name,default_iconRes);
    }
    
    /**
     * 通过在线资源:网络图片和程序入口Intent的URI地址快捷创建程序快捷键;配置当在线资源:网络图片加载不出来进，默认的本地图片
     * @param context
     * @param action_uri
     * @param icon_url
     * @param shortcut_name
     * @param default_iconRes
     */
    public static void addShortcut(final Context context,final String action_uri,final String icon_url,final String shortcut_name,
            final int default_iconRes){
        // Runs on a new thread because URL.openStream blocks on the network, and network access on
        // the main thread throws NetworkOnMainThreadException.
        ThreadUtil2.runInNewThread(new Runnable(){

            @Override
            public void run() {
                
                try {
                    Bitmap icon = null;
                    if(icon_url != null){
                        InputStream in = new URL(icon_url).openStream();
                        try {
                            icon = BitmapFactory.decodeStream(in);
                        } finally {
                            // Closed in finally so the connection stream is released even when
                            // decoding throws.
                            in.close();
                        }
                    }
                    // Icon order: decoded URL image first, then the resource when its id is
                    // positive. Example: a URL that decodes to null with default_iconRes 0 adds
                    // nothing.
                    if(icon != null){
                        addShortcut(context, action_uri, icon, shortcut_name);
                    }else if(default_iconRes > 0){
                        icon = BitmapFactory.decodeResource(context.getResources(),default_iconRes);
                        if(icon != null){
                            addShortcut(context, action_uri, icon, shortcut_name);
                        }
                    }
                } catch (Exception e) {
                    // An exception from opening the URL jumps here, so the default resource is not
                    // tried in that case.
                    LogUtil.e(e);
                    e.printStackTrace();
                }
            
            }});
    }
    
    /**
     * 本地资源图片的程序快捷方式<br/>
     * @param context
     * @param action_intent
     * @param icon_res
     * @param shortcut_name
     */
    public static void addShortCut(Context context,Intent action_intent,int icon_res,String shortcut_name){
        // The Intent is turned into a URI string with toUri(0) and handed to the Bitmap overload,
        // which parses it back.
        try {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),icon_res);
            // A resource that fails to decode adds no shortcut.
            if(icon != null)
                addShortcut(context, action_intent.toUri(0), icon, shortcut_name);
        } catch (Exception e) {
            LogUtil.e(e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * 通过本地图片和程序入口Intent的URI地址快捷方式创建程序快捷键<br/>
     * <!--          
                            <uses-permission android:name="com.android.launcher.permission.INSTALL_SHORTCUT"/>          
     -->
     *@param context
     *@param action_uri
     *@param shortcut_icon
     *@param shortcut_name
     */
    public static void addShortcut(Context context,String action_uri,Bitmap shortcut_icon,String shortcut_name){
        try {
            // Parsed with flags 0; removeShortcut rebuilds its intent the same way, so both must
            // be given the same URI string to match.
            Intent appIntent = Intent.parseUri(action_uri, 0);
            // The launcher's install-shortcut broadcast action; the shortcut intent, name and icon
            // travel as extras.
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 执行的Intent  
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,appIntent);
            //显示的名称  
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut_name);   
            // Asks the launcher not to add a second shortcut with the same name and intent.
            shortcutIntent.putExtra("duplicate", false);//添加重复的快捷图文件，为false  
            //图片  
            if(shortcut_icon != null){
                // Scales the icon to 48 density-independent pixels; the int cast truncates.
                // Example: density 2.0 gives 96 px, density 1.33 gives 63.84, truncated to 63.
                int dpi = (int) (48.0F * ScreenUtil.getDensity(context));
                // The final true enables filtering so the scaled icon is smoothed.
                shortcut_icon = Bitmap.createScaledBitmap(shortcut_icon, dpi, dpi, true);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcut_icon);
                LogUtil.d("To add shortcut: " + appIntent);
                context.sendBroadcast(shortcutIntent);   
            }
        } catch (Exception e) {
            LogUtil.e(e);
            e.printStackTrace();
        }
    }
    
    /**
     *@description 移除某个程序快捷方式<br/>
     * <!--    
         <uses-permission android:name="com.android.launcher.permission.UNINSTALL_SHORTCUT"/> 
     -->
     *@param context
     *@param action_uri 快捷方式所定义的action_uri(隐式的Intent描述信息);重要的是在移动快捷键方式的时候,一定要保证action_uri的字符串一致性
     *@param shortCutName
     */
    public static void removeShortcut(final Context context,final String action_uri,final String shortCutName){
        // The URI is parsed inside the delayed task; it must be the same string used to create the
        // shortcut, since the launcher matches on the intent.
        ThreadUtil2.postOnMainThreadDelayed(new Runnable(){
            @Override
            public void run() {
                try {
                    Intent action_intent = Intent.parseUri(action_uri, 0);
                    // Note the argument order here: name before intent, the reverse of this
                    // overload's own parameters.
                    removeShortcut(context, shortCutName, action_intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },500);
    }
    
    /**
     *@description 移除某个程序快捷方式<br/>
     *@param context
     *@param shortcut_name  快捷方式的名描述标签
     *@param shortcut_intent  快捷方式所定义的Intent(也就是显隐式意图描述信息)
     */
    public static void removeShortcut(Context context,String shortcut_name,Intent shortcut_intent){
        try {
            // The launcher's uninstall-shortcut broadcast; it removes the shortcut whose name and
            // intent match these extras.
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut_name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut_intent);
            context.sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
