/*
 * Fetches and caches the game's item price list. requestItemList is synchronized and blocking: it
 * returns the cached array while fresh, otherwise posts signed identifiers as JSON, stores the
 * returned list and expiry, loads the list into SkuPriceRegistry, and reports through
 * ItemListCallback. loadItemListAsync moves that call onto a new thread through ItemListFetchTask,
 * and getItemListCached answers from the cache on the caller's thread when it can. Empty replies
 * and server errors clear the cache so the next call fetches again.
 */
package com.syvolor.paysdk;

import android.content.Context;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.SkuPriceRegistry;
import com.syvolor.error.CodedException;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItemListManager {

    public interface ItemListCallback {
        void onSuccess(JSONArray jsonArray);

        void onError(CodedException e);
    }

    /**
     * The single instance is created when the holder class is first used, which happens on the
     * first getInstance call.
     */
    static final class InstanceHolder {
        static ItemListManager instance = new ItemListManager();
    }

    public static ItemListManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 距离过期时间还有600秒以上时，缓存才算有效
     */
    private boolean isCacheValid() {
        // Example: with expireTime 10000, the cache is valid while now is 9400 or less and invalid
        // from 9401 on. The initial expireTime of 0 never counts as valid.
        long now = System.currentTimeMillis() / 1000;
        return now + 600 <= expireTime;
    }

    /**
     * Seconds since the epoch, taken from the reply's expire_time.
     */
    long expireTime = 0L; //超时
    JSONArray itemList = null;

    private ItemListManager() {
    }

    //同步锁
    final synchronized void requestItemList(final Context context, final ItemListCallback callback) {
        // Both a fresh time and a non-null list are needed, so a reply that set expireTime without
        // an item_list still triggers a fetch. With no valid cache and a null context, nothing is
        // sent and no callback fires.
        if (isCacheValid() && itemList != null) {
            if (callback != null) {
                callback.onSuccess(itemList);
            }
        } else if (context != null) {
            // 请求地址
            final String url = UrlConfig.priceListUrl();
            // 时间戳
            final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // 参数
            FingerInfo finger = FingerInfo.getFinger(context);
            // Parameters are built as name-value pairs so they can be signed, then copied into a
            // JSON body.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            finger.getUid(context);
            String gameid = PaySdkConfig.getInstance(context).getGameIdForLog();
            String cpid = PaySdkConfig.getInstance(context).getCpidForLog();
            String gameUserId = SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);
            String packagename = context.getPackageName();
            nvps.add(new BasicNameValuePair("game_id", gameid));
            nvps.add(new BasicNameValuePair("cp_id", cpid));
            nvps.add(new BasicNameValuePair("package_name", packagename));
            nvps.add(new BasicNameValuePair("game_uid", gameUserId));
            nvps.add(new BasicNameValuePair("timestamp", timestamp));
            // Signing runs before the copy loop below, so whatever it does to nvps ends up in the
            // body.
            SignUtils.signWithSecret(nvps);
            List<Header> headers = HeaderManager.instance.getHeaders();
            JSONObject jsonObject = new JSONObject();
            for (NameValuePair item : nvps) {
                try {
                    // Null values are sent as empty strings.
                    jsonObject.put(item.getName(), item.getValue() != null ? item.getValue() : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (item.getName() != null && item.getValue() == null) {
                        try {
                            jsonObject.put(item.getName(), "");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            // The call is synchronous, with caching and gzip off. It blocks the calling thread
            // while this object's lock is held, so concurrent requests wait behind it.
            String result = HttpRequestBuilder.create(context, url, headers)
                    .setCacheEnabled(false)
                    .setGzipEnabled(false)
                    .setContentType("application/json")
                    .setBody(jsonObject.toString())
                    .execute();
            // An empty body clears the cache and reports code 20.
            if (StringUtil.isBlank(result)) {
                expireTime = 0;
                itemList = null;
                if (callback != null) {
                    callback.onError(new CodedException(20, "empty result"));
                }
                return;
            }
            // parseResponse hands over either the payload or an error code and message; the cache
            // is updated only inside these two callbacks.
            SignUtils.parseResponse(result, new SignUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    if (!StringUtil.isBlank(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // expireTime is stored before item_list is checked. With no list, the
                            // cache still counts as empty, and code 62 is reported.
                            expireTime = json.optLong("expire_time", 0);
                            itemList = json.optJSONArray("item_list");
                            if (itemList != null) {
                                SkuPriceRegistry.getInstance().loadSkuList(itemList);
                                if (callback != null) {
                                    callback.onSuccess(itemList);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(new CodedException(62, "price null"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                // Malformed JSON fails before either field is assigned, so the
                                // previous cache stays as it was; the error is reported with code
                                // 62.
                                CodedException ce = new CodedException(e);
                                ce.setErrorCode(62);
                                callback.onError(ce);
                            }
                        }
                    } else {
                        expireTime = 0;
                        itemList = null;
                        if (callback != null) {
                            callback.onError(new CodedException(20, "empty result"));
                        }
                    }
                }

                @Override
                public void onError(String result, int errCode, String msg) {
                    // Server errors clear the cache and pass the server's own code and message on.
                    expireTime = 0;
                    itemList = null;
                    if (callback != null) {
                        callback.onError(new CodedException(errCode, msg));
                    }
                }
            });
        }
    }

    /**
     * 异步加载
     */
    public final void loadItemListAsync(final Context context, final ItemListCallback callback) {
        // Returns at once; the callback later runs on the new thread, at most once.
        ThreadUtil2.runInNewThread(new ItemListFetchTask(this, callback, context));
    }

    public final void getItemListCached(Context context, ItemListCallback callback) {
        // A fresh cache answers synchronously on the caller's thread; otherwise the answer comes
        // later from a background thread.
        if (!isCacheValid() || itemList == null) {
            loadItemListAsync(context, callback);
        } else {
            //直接返回本地缓存数据，无网络请求
            callback.onSuccess(itemList);
        }
    }


}
