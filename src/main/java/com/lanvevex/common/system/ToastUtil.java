/*
 * Shows short or long toast messages at the bottom or centre of the screen through one shared
 * Toast object. Each method posts its work through ThreadUtil2.runOnMainThread. There it creates
 * the Toast from the application context on first use, then overwrites its text, duration and
 * gravity before showing it, so later calls reuse that single object instead of creating new ones.
 */
package com.lanvevex.common.system;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 说明：Toast功能类 <br/>
 */
public final class ToastUtil {
    
    /**
     * Shared by all five methods and created lazily; it is only read or written inside runnables
     * passed to runOnMainThread.
     */
    static Toast toast; 
    
    /**
     * 显示时间短，居底部
     * 
     * @param message 显示的message
     * @param contextArg Context实例
     */
    public static void showShortAtBottom(final String message, final Context contextArg) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(toast == null){
                    // The application context keeps the cached Toast from holding the caller's
                    // Activity; the duration given here is overwritten just below anyway.
                    toast = Toast.makeText(contextArg.getApplicationContext(), message, Toast.LENGTH_SHORT);
                }
                // Text, duration and gravity are reset on every call, because another method may
                // have created the Toast or used it last.
                toast.setText(message);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });
    }
    
    /**
     * 显示时间短，居中显示
     * 
     * @param message 显示的message
     * @param contextArg Context实例
     */
    public static void showShortAtCenter(final String message, final Context contextArg) {
        // Same steps as showShortAtBottom, but with centre gravity.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(toast == null){
                    toast = Toast.makeText(contextArg.getApplicationContext(), message, Toast.LENGTH_SHORT);
                }
                toast.setText(message);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    
    /**
     * 显示时间长，居中显示
     * 
     * @param message
     *            显示的message
     * @param contextArg
     *            Context实例
     */
    public static void showLongAtCenter(final String message, final Context contextArg) {
        // Long duration with centre gravity; the LENGTH_LONG used at creation is, like the others,
        // reset on each later call.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(toast == null){
                    toast = Toast.makeText(contextArg.getApplicationContext(), message, Toast.LENGTH_LONG);
                }
                toast.setText(message);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    
	/**
     * 显示时间短，居下显示
     * 
     * @param message 显示的message
     * @param contextArg Context实例
     */
    public static void showShortAtBottomAlt(final String message, final Context contextArg) {
        // Performs exactly the same steps as showShortAtBottom.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(toast == null){
                    toast = Toast.makeText(contextArg.getApplicationContext(), message, Toast.LENGTH_SHORT);
                }
                toast.setText(message);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });
        		
    }
    
    /**
     * 显示时间长，居下显示
     * 
     * @param message 显示的message
     * @param contextArg Context实例
     */
    public static void showLongAtBottom(final String message, final Context contextArg) {
        // Long duration at the bottom; otherwise identical to the other four methods.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(toast == null){
                    toast = Toast.makeText(contextArg.getApplicationContext(), message, Toast.LENGTH_LONG);
                }
                toast.setText(message);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });        
    }
}
