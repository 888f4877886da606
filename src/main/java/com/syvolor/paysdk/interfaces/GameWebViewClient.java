package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public abstract class GameWebViewClient implements IPublic {

    /**
     * Delegate for callJavaScript and close; both return false while it is null.
     */
    GameWebViewClient impl;

    /**
     * Web窗口加载时触发<br />可在此方法中实现加载动画
     *
     * @param url 加载的Url
     */
    public abstract void onWebViewLoadingStart(String url);

    /**
     * Web窗口加载完毕执行<br />可在此方法中关闭加载动画
     *
     * @param url 以加载的Url
     */
    public abstract void onWebViewLoadingFinish(String url);

    public abstract void onWebViewError(String url, Exception ex);

    /**
     * Web窗口被关闭时执行<br />可在此方法中关闭加载动画
     *
     * @param url 要关闭的Url
     */
    public abstract void onClose(String url);

    /**
     * JS调用SDK方法执行
     *
     * @param url      当前URL
     * @param json     JS调用参数
     * @param callback JS方法回调函数, 如果不需要回调函数调用时传入null即可
     */
    public abstract void onJavaScriptCall(String url, String json, JavaScriptResult callback);

    /**
     * 调用本地JS方法
     *
     * @param methodName 方法名称
     * @param jsonMap    参数Json
     * @return true:调用成功, false:调用失败
     */
    public boolean callJavaScript(String methodName, String jsonMap) {
        // Short-circuits to false with no delegate; otherwise returns the delegate's own result.
        return this.impl != null && this.impl.callJavaScript(methodName, jsonMap);
    }

    /**
     * 调用本地方法用于关闭WebView
     *
     * @return true:调用成功, false:调用失败
     */
    public boolean close() {
        return this.impl != null && this.impl.close();
    }

    /**
     * The delegate must be another object; passing this makes both forwarding methods recurse
     * without end.
     */
    public void setImpl(GameWebViewClient impl) {
        this.impl = impl;
    }
}
