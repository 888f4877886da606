/*
 * Lets the hosting screen react to an ActivityWebView, both to load events from its clients and to
 * commands that page script sends through the JavaScript bridge.
 */
package com.syvolor.activity.webview;

/**
 * 活动窗口回调
 */
public interface WebViewCallback {

    /**
     * 加载开始
     */
    public void onLoadStart();
    /**
     * 加载完成
     */
    public void onLoadFinish(String currentUrl);

    /**
     * 加载出错
     */
    public void onLoadError(String currentUrl, Exception exception);

    /**
     * 设置关闭按钮是否可点击
     *
     * @param enable
     */
    public void setCloseButtonEnabled(boolean enable);

    /**
     * 加载重置
     */
    public void onLoadReset();

    /**
     * 打开全屏页面
     */
    public void openFullScreenPage(String url);

    /**
     * 当历史被更新
     */
    public void onHistoryUpdated(boolean isReload);

    /**
     * Called when page script invokes closeEventWebView.
     */
    void closeWebView();

    void getHeader();

    void showNaviButton();

    void hideNaviButton();
}
