/*
 * Shows text toasts at the bottom, center or top with a short or long duration, plus a toast with
 * a caller-supplied view, each posted as a Runnable through ThreadUtil2.runOnMainThread. Every
 * method works on the one static Toast: the first call creates it, and each later text call
 * rewrites its text, duration and gravity before showing it again. view is the only method that
 * clears the field after showing, so the next call builds a new Toast.
 */
package com.syvolor.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lanvevex.common.system.ThreadUtil2;

public class ToastUtil {
    /**
     * One Toast shared by the whole class, so a new message replaces the one on screen instead of
     * queueing. It keeps the application Context of the first caller.
     */
    static Toast toast;
    //底
    public static void def(final String str, final Context ct){
        // A Toast must be created on a thread with a Looper, hence the hop through
        // ThreadUtil2.runOnMainThread.
        ThreadUtil2.runOnMainThread(new Runnable() {
            public void run() {
                // The duration passed to makeText matters only at creation; setDuration below
                // resets it on every call.
                if (toast == null) {
                    toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_SHORT);
                }
                // On reuse the toast still holds the previous message, so the text has to be set
                // each time.
                toast.setText(str);
                toast.setDuration(Toast.LENGTH_SHORT);
                // Gravity also carries over between calls, so each method sets its own; otherwise
                // a bottom toast could appear where the last center call left it.
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });
    }
    //中间
    public static void center(final String str, final Context ct){
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_SHORT);
                }
                toast.setText(str);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    //中间（长显示时间）
    public static void centerL(final String str, final Context ct){
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    // Created long here, but a toast that was first made short becomes long
                    // through the setDuration call below.
                    toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_LONG);
                }
                toast.setText(str);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    //头部
    public static void top(final String str, final Context ct){
        ThreadUtil2.runOnMainThread(new Runnable() {
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_SHORT);
                }
                toast.setText(str);
                toast.setDuration(Toast.LENGTH_SHORT);
                // Offsets of 0 keep the toast flush against the top edge.
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });
    }
    //底
    public static void bottom(final String str, final Context ct){
        ThreadUtil2.runOnMainThread(new Runnable() {
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_SHORT);
                }
                toast.setText(str);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });
    }
    //底 (长显示时间)
    public static void bottomL(final String str, final Context ct){
        ThreadUtil2.runOnMainThread(new Runnable() {
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_LONG);
                }
                toast.setText(str);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });
    }


    //自定义视图
     public static void view(final View view, final String str, final Context ct){
             ThreadUtil2.runOnMainThread(new Runnable() {
                 public void run() {
                    if (toast == null) {
                         // Unlike the text methods, this passes ct itself rather than its
                         // application context.
                         toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
                    }
                     // The offsets 12 and 40 are pixels from the top-right corner.
                     toast.setGravity(Gravity.TOP | Gravity.RIGHT, 12, 40);
                     toast.setDuration(Toast.LENGTH_SHORT);
                     // The custom view is not kept: the shared toast is released after showing,
                     // so later calls create a fresh one.
                     toast.setView(view);
                     toast.show();
                     // If a text toast already existed, it is the one that received the view, and
                     // clearing the field here drops it too.
                     toast = null;
                }
            });
    }
}
