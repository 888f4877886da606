/*
 * Fetches the price list on a background thread by calling the owner's blocking requestItemList,
 * passing a wrapper so the caller's callback fires at most once.
 */
package com.syvolor.paysdk;

import android.content.Context;

import com.syvolor.error.CodedException;

/**
 * 在后台线程中请求商品列表，请求抛出异常时通过错误回调通知调用方
 */
class ItemListFetchTask implements Runnable {
    ItemListManager.ItemListCallback callback;
    Context context;
    ItemListManager owner;

    ItemListFetchTask(ItemListManager owner, ItemListManager.ItemListCallback callback, Context context) {
        this.owner = owner;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void run() {
        // Thrown exceptions get code 60; if the request had already called back before throwing,
        // the wrapper drops this error.
        final ItemListManager.ItemListCallback onceCallCallback = new OnceItemListCallback(this);
        try {
            owner.requestItemList(context, onceCallCallback);
        } catch (Exception eee) {
            eee.printStackTrace();
            CodedException ce = new CodedException(eee);
            ce.setErrorCode(60);
            onceCallCallback.onError(ce);
        }
    }
}
