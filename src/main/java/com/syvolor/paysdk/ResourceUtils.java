/*
 * Performs layout inflation, resource lookups and ViewFlipper animation loading against DynamicAPK
 * resources. The operations that take a Context wrap their work between DynamicAPK.hack and
 * undoHack. The value lookups read directly from DynamicAPK.getResources.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;

/**
 * 
 *  @desc:通过 DynamicAPK 加载资源
 */
public final class ResourceUtils {
	public static View inflateLayout(Context c, int resId,ViewGroup viewGroup){
		View view = null;
		try{
			LogUtil.d("test LayoutInflater 1");
			DynamicAPK.hack(c);
			// undoHack is in a finally block so the context is restored even when inflation
			// throws. That exception is then logged with the resource id, and null is returned.
			try{
				view = LayoutInflater.from(c).inflate(resId, viewGroup);
			}finally{
				DynamicAPK.undoHack(c);
			}
			LogUtil.d("test LayoutInflater 2");
		}catch(Exception ex){
			LogUtil.e("res:"+resId+"-"+ex);
		}
		return view;
	}
	
	/**
	 * Returns 0 if the lookup throws; the error is logged, not rethrown.
	 */
	public final static int getDimensionPixelSize(Context c,int resId){
		Resources resources = DynamicAPK.getResources(c);
		int w = 0;
		try{
			w = resources.getDimensionPixelSize(resId);
		}catch(Exception ex){
			Log.e("jui", ex.toString());
		}
		return w;
	}
	
	public final static float getDimension(Context c,int resId){
		Resources resources = DynamicAPK.getResources(c);
		float f = 0;
		try{
			f = resources.getDimension(resId);
		}catch(Exception ex){
			Log.e("jui", ex.toString());
		}
		return f;
	}

	/**
	 * Unlike the dimension getters, this method and getColor catch nothing, so a failed lookup
	 * throws to the caller.
	 */
	public final static Drawable getDrawable(Context c,int resId){
		Resources resources = DynamicAPK.getResources(c);
		return resources.getDrawable(resId);
	}
	
	public final static int getColor(Context c,int id){
		Resources resources = DynamicAPK.getResources(c);
		return resources.getColor(id);
	}
	
	/**
	 * Uses the same hack and undoHack wrapping as inflateLayout, and any failure is only logged.
	 */
	public final static void setInAnimation(Context c, ViewFlipper v, int id){
		try{
			DynamicAPK.hack(c);
			try{
				v.setInAnimation(c, id);
			}finally{
				DynamicAPK.undoHack(c);
			}
		}catch(Exception ex){
			LogUtil.e(ex);
		}
	}
	
	public final static void setOutAnimation(Context c, ViewFlipper v, int id){
		try{
			DynamicAPK.hack(c);
			try{
				v.setOutAnimation(c, id);
			}finally{
				DynamicAPK.undoHack(c);
			}
		}catch(Exception ex){
			LogUtil.e(ex);
		}
	}
}
