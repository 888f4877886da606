/*
 * Swaps in the class loader and resources of a separately loaded APK by writing hidden Android
 * framework fields through reflection. init must run first: it stores the class loader, writes it
 * into the app's LoadedApk records, builds a Resources over a new AssetManager pointed at the APK
 * path, and probes that APK for a debug asset. hack then places those resources (or, before init,
 * nothing) into a context's mResources and clears its mTheme, and undoHack puts back the resources
 * hack saved. All state is static and shared by every caller.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.util.ReflactUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class DynamicAPK  implements IPublic {
	private static	Resources sResources;
	private static Resources sOldResources;
	private static ClassLoader sClassloader;
	/**
	 * Cached on first lookup so later reflective calls skip Class.forName.
	 */
	private static Class<?> sContextImplClazz=null;//=========>>每次从缓存里找
	private static Class<?> sContextThemeWrapper=null;
	
	public static boolean sTestChange=false;//调试用的：assets 中有 gamiplay/debug 时为 true

	private static Class<?> getContextImplClazz() throws ClassNotFoundException{
		if( sContextImplClazz==null){
			   sContextImplClazz =  Class.forName("android.app.ContextImpl");
		}
		return sContextImplClazz;
	}
	
	private static Class<?> getContextThemeWrapper() throws ClassNotFoundException{
		if( sContextThemeWrapper==null){
			sContextThemeWrapper =  Class.forName("android.view.ContextThemeWrapper");
		}
		return sContextThemeWrapper;
	}
	
	/**
	 * Falls back to the context's own loader until init has stored one.
	 */
	public static ClassLoader getClassLoader(Context ctx){
		if (sClassloader!=null){
			return sClassloader;
		} else return ctx.getClassLoader();
	}

	/**
	 * Falls back to the context's own resources until initResource has built the extension ones.
	 */
	public static Resources getResources(Context ctx){
		if (sResources!=null){
			return sResources;
		} else return ctx.getResources();
	}
	
	/**
	 * 把扩展程序的资源偷梁换柱
	 */
	public static void hack(Context ctx) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException{
	   	// Does nothing before init, because sResources is still null; the context's current
	   	// resources are saved first so undoHack can restore them.
	   	if (sResources!=null){
			sOldResources = ctx.getResources();
			
			DisplayMetrics dm = sOldResources.getDisplayMetrics();
			Configuration cfg = sOldResources.getConfiguration();
			// Gives the extension resources the host's current display metrics and configuration,
			// so screen density and configuration match the context they are placed into.
			sResources.updateConfiguration(cfg, dm);
			setResources2Activity(ctx,sResources);
	   	}
	}

	public static void undoHack(Context ctx) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException{
	   	// Clearing the saved value after restoring makes a second undoHack without a new hack a
	   	// no-op.
	   	if (sOldResources!=null){
			setResources2Activity(ctx,sOldResources);
			sOldResources = null;
	   	}
	}

	/**
	 * 设置resources,和theme
	 */
	private static void setResources2Activity(Context ctx,Resources res)  throws ClassNotFoundException, IllegalAccessException, InvocationTargetException{
		if (ctx instanceof Activity){
			// On API levels above 16 an Activity's resources are read from the ContextThemeWrapper
			// field; on 16 and below the ContextImpl base is written instead. Either way mTheme is
			// then cleared so no theme built from the previous resources is kept.
			if(Build.VERSION.SDK_INT>16){
				setResources2ActivityFromContextThemeWrapper(ctx,res);
			}else{
				setResources2ActivityFromContextImpl(ctx,res);
			}
			setTheme2ActivityFromContextThemeWrapper(ctx);
		} else{
			// Non-Activity contexts only go through ContextImpl.
			setResources2ActivityFromContextImpl(ctx,res);
			setTheme2ActivityFromContextImpl(ctx);
		}
	}

	private static void setResources2ActivityFromContextImpl(Context ctx,Resources res)  throws ClassNotFoundException, IllegalAccessException, InvocationTargetException{
			Class<?> clazzContextImpl =  getContextImplClazz();
			Object ContextImpl = getContextBase(ctx);
			ReflactUtil.getField(clazzContextImpl, "mResources").set(ContextImpl, res);
	}

	private static void setResources2ActivityFromContextThemeWrapper(Context ctx,Resources res) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException{
		Class<?> cContextThemeWrapper =  getContextThemeWrapper();
		ReflactUtil.getField(cContextThemeWrapper, "mResources").set(ctx, res);
	}

	private static void setTheme2ActivityFromContextImpl(Context ctx) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException{
		Class<?> clazzContextImpl =  getContextImplClazz();
		Object ContextImpl = getContextBase(ctx);
		
		ReflactUtil.getField(clazzContextImpl, "mTheme").set(ContextImpl, null);		
	}

	private static void setTheme2ActivityFromContextThemeWrapper(Context ctx) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException{
		Class<?> cContextThemeWrapper =  getContextThemeWrapper();
		ReflactUtil.getField(cContextThemeWrapper, "mTheme").set(ctx, null);
	}	
	
	private static Object getContextBase(Context ctx) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException{
		Object ContextImpl =null;
		// Above API 13 the hidden static ContextImpl.getImpl(ctx) resolves the base; otherwise ctx
		// must be a ContextWrapper, or the cast throws ClassCastException.
		if(Build.VERSION.SDK_INT > 13){
			Method mGetImp=ReflactUtil.getMethod(Class.forName("android.app.ContextImpl"), "getImpl");
			ContextImpl = mGetImp.invoke(null, ctx);
		}else{
			ContextWrapper cw = (ContextWrapper) ctx;
			ContextImpl=	cw.getBaseContext();
		}
		return ContextImpl;
	}
	
	/**
	 * 1. 替换ClassLoader
	 * 2. 创建扩展 apk 的 Resources
	 *注入 sClassloader  sResources							
	 */
	public static void init(Context appContext,ClassLoader classloader,
							String paygamiApkPath ) throws IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException, InstantiationException{
		// Must be set before hackCode, which writes this loader into the framework objects.
		DynamicAPK.sClassloader=classloader;
		// replace classloader,ContextImpl.mPackageInfo.mClassLoader
		hackCode(appContext);
		//replace resource
		initResource(appContext,paygamiApkPath);
		// Runs after initResource because it reads sResources.
		initTestChange(appContext);
	}

	/**
	 *ContextImpl.mPackageInfo.mClassLoader，替换class找寻加载类
	 *ContextImpl.mMainThread.mPackages.get(packageName).mClassLoader
	 *@param appContext      Android APP 
	 */
	private static void hackCode(Context appContext) throws ClassNotFoundException, IllegalAccessException, InvocationTargetException{
		Context bContext=(Context) getContextBase(appContext);
		Class clazzContextImpl = getContextImplClazz();
		Object wswThis = bContext;
		// replace classloader，ContextImpl.mPackageInfo.mClassLoader
		Object mLoadApk = ReflactUtil.getField(clazzContextImpl, "mPackageInfo").get(wswThis);
		ReflactUtil.getField(Class.forName("android.app.LoadedApk"), "mClassLoader").set(mLoadApk, sClassloader);
		
		Object obj_map_loadedApk ;
		//replace classloader，ContextImpl.mMainThread.mPackages.get(packageName).mClassLoader
		obj_map_loadedApk = ReflactUtil.getField(clazzContextImpl, "mMainThread").get(wswThis);
		// mPackages maps a package name to a WeakReference to its LoadedApk; a missing entry or a
		// cleared reference yields null and the following calls throw NullPointerException.
		Map localMap_pkg_loadedApk=(Map) ReflactUtil.getField(obj_map_loadedApk.getClass(), "mPackages").get(obj_map_loadedApk);
		Object obj_wfk_loadedApk=localMap_pkg_loadedApk.get(bContext.getPackageName());

		obj_map_loadedApk=((WeakReference)obj_wfk_loadedApk).get();

		ReflactUtil.getField(obj_map_loadedApk.getClass(), "mClassLoader").set(obj_map_loadedApk, sClassloader);

	}
	
	/**
	 * 用扩展 apk 的资源创建 sResources
	 * @param appContext
	 * @param paygamiApkPath   apk 路径
	 */
	private static void initResource(Context appContext, String paygamiApkPath) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
		 final  Class[] arrayOfClass = new Class[0];
		// Gets AssetManager's no-argument constructor by invoking getDeclaredConstructor
		// reflectively with an empty parameter-type array; setAccessible lets a non-public
		// constructor be used.
		Constructor  assetManagerConstructor= (Constructor) Class.class.getDeclaredMethod("getDeclaredConstructor", new Class[] { Class[].class }).invoke(AssetManager.class, new Object[] { arrayOfClass });
		assetManagerConstructor.setAccessible(true);
		AssetManager am = (AssetManager) assetManagerConstructor
				.newInstance();

		//addAssetPath
		ReflactUtil.getHiddenMethod(AssetManager.class, "addAssetPath", String.class).invoke(am, paygamiApkPath);
		Resources ourResource = appContext.getResources();
		sResources =  new Resources(am, ourResource.getDisplayMetrics(), ourResource.getConfiguration());

	}
	
	//调试使用
	private static void initTestChange(Context appContext){
		// Reset first so a repeated init reflects only the current APK; if the asset cannot be
		// opened (or sResources is null) the exception is swallowed and the flag stays false.
		sTestChange=false;
		try {
			sResources.getAssets().open("gamiplay/debug").close();
			sTestChange=true;
		} catch (Exception e) {}
	}
}
