/*
 * Forwards the first success or error to the task's callback and ignores every later call. A null
 * callback is skipped, but that first call still counts as completed.
 */
package com.syvolor.paysdk;

import com.syvolor.error.CodedException;

import org.json.JSONArray;

//避免重复回调，保证对外的 ItemListCallback 最多回调一次
class OnceItemListCallback implements ItemListManager.ItemListCallback {
    ItemListFetchTask task;
    /**
     * Set by whichever method runs first.
     */
    boolean completed = false;

    OnceItemListCallback(ItemListFetchTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess(JSONArray jsonArray) {
        if (!completed) {
            completed = true;
            if (task.callback != null) {
                task.callback.onSuccess(jsonArray);
            }
        }
    }

    @Override
    public final void onError(CodedException ce) {
        if (!completed) {
            completed = true;
            if (task.callback != null) {
                task.callback.onError(ce);
            }
        }
    }
}
