/*
 * Fetches the payment methods for one order from the pay-list endpoint and lets the player pick
 * one, either automatically when the server names a default pay type or through a full-screen
 * dialog of buttons. requestPayList gates on the static checking flag and shows a spinner, then
 * builds a signed parameter list and parses the response on a worker thread. The selection dialog
 * is built on the main thread. Results return through SelectCallback, and reportStatus logs each
 * stage with the current order id as prefix. The ending paths clear the flag through resetChecking
 * so that the next request can run.
 */
package com.syvolor.paysdk.func;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Parcel;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.SkuPriceRegistry;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.payinfo.CommonPayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WalletListManager {
    /**
     * Holds the order id of the most recently accepted request, which reportStatus puts in front
     * of every mark. It is not cleared when a flow ends, so later marks keep the last id.
     */
    private static String currentOrderId = "";
    final String titleKey = "title";
    /**
     * There is one spinner field on the singleton; each accepted request replaces it, and the
     * worker thread dismisses it once the HTTP call returns.
     */
    private ProgressDialog progressDialog = null;

    private WalletListManager() {
    }

    /**
     * Created eagerly; its monitor also guards the checking flag.
     */
    private static WalletListManager instance = new WalletListManager();

    public static WalletListManager getInstance() {
        return instance;
    }

    /**
     * Drops every pair whose value is null, so unset inputs such as a null ext or token are left
     * out of the request rather than sent. It removes through the iterator, which avoids a
     * ConcurrentModificationException.
     */
    private static void removeNullValues(List<NameValuePair> params) {
        Iterator<NameValuePair> iter = params.iterator();
        while (iter.hasNext()) {
            NameValuePair nameValuePair = iter.next();
            if (nameValuePair.getValue() == null) {
                iter.remove();
            }
        }
    }

    /**
     * True while a pay-list flow is running. It is read and written only under the instance
     * monitor, and a requestPayList call made while it is true returns at once with no callback.
     */
    private static boolean checking = false;

    /**
     * Package-private, so other code in this package can also end a flow. Until it runs, every
     * later requestPayList call is ignored.
     */
    static void resetChecking() {
        synchronized (instance) {
            checking = false;
        }
    }

    /**
     * Starts a pay-list request for one order. The test-and-set below is atomic, so of two racing
     * calls only one passes. The callback gets onResult(true) as soon as a non-empty list arrives,
     * before any item is chosen, and onResult(false) on a bad state code, a parse error or an
     * empty list.
     */
    public final void requestPayList(final Context context,
                               final String uid,
                               final String serverId, final String serverName, final String roleName, final int roleLevel,
                               final int price, final boolean priceFixed,
                               final String ext, final String cpOrderId, final String productName,
                               final String skuId, final String token, String subscriberId, final SelectCallback callback) {
        synchronized (instance) {
            if (checking) {
                return;
            } else {
                checking = true;
            }
        }
        // Set only after the gate, so an ignored duplicate call cannot overwrite the id used in
        // status marks.
        currentOrderId = cpOrderId;

        // Failures to create or show the spinner are swallowed, so the request goes ahead without
        // it; if the constructor throws, the field keeps its previous dialog.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(ResourceUtil2.getString(context, "witchsplay_checking_order", ""));
            progressDialog.setCancelable(false);
        } catch (final Exception ex) {
            //ignore exception
        }

        try {
            if (progressDialog != null && (!progressDialog.isShowing())) {
                progressDialog.show();
            }
        } catch (final Exception ex) {
            //ignore exception
        }

        // Everything below runs off the calling thread. The HTTP call blocks here, and the
        // default-pay-type callback is also made from this worker thread.
        ThreadUtil2.runInNewThread(new Runnable() {

            @Override
            public void run() {
                List<Header> heads = HeaderManager.instance.getHeaders();

                FingerInfo finger = FingerInfo.getFinger(context);
                String pkgName = context.getPackageName();
                String vc = "" + PackageUtil2.getInstalledPackageInfo(context, pkgName).versionCode;
                String rid = RoleIdStore.getRoleId();
                // Both md5Key calls pass the same values in the same order, except that the second
                // adds the stored role id just before subscriberId. A blank subscriberId is passed
                // as null in either branch, and the result is sent as psw.
                String psw = StringUtil.isBlank(rid) ? PayFlow.md5Key(
                        finger.getUid(context),
                        pkgName,
                        vc,
                        PaySdkConfig.getInstance(context).getCpidForLog(),
                        PaySdkConfig.getInstance(context).getGameIdForLog(),
                        PaySdkConfig.getInstance(context).getChannel(context),
                        cpOrderId,
                        uid, serverId, serverName,
                        roleName, String.valueOf(roleLevel), String.valueOf(price), String.valueOf(priceFixed),
                        ext, productName, PaySdkConfig.getInstance(context).getExnet().toString(),
                        StringUtil.isBlank(subscriberId) ? null : subscriberId)
                        : PayFlow.md5Key(
                        finger.getUid(context),
                        pkgName,
                        vc,
                        PaySdkConfig.getInstance(context).getCpidForLog(),
                        PaySdkConfig.getInstance(context).getGameIdForLog(),
                        PaySdkConfig.getInstance(context).getChannel(context),
                        cpOrderId,
                        uid, serverId, serverName,
                        roleName, String.valueOf(roleLevel), String.valueOf(price), String.valueOf(priceFixed),
                        ext, productName, PaySdkConfig.getInstance(context).getExnet().toString(), rid,
                        StringUtil.isBlank(subscriberId) ? null : subscriberId);
                // skuid and token are sent but are not part of psw, while the getExnet value is
                // part of psw but is not sent.
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("push_uid", finger.getUid(context)));
                parameters.add(new BasicNameValuePair("gamePkg", pkgName));// gamePkg
                parameters.add(new BasicNameValuePair("gameVc", vc));// gameVc
                parameters.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpidForLog()));
                parameters.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
                parameters.add(new BasicNameValuePair("channel", PaySdkConfig.getInstance(context).getChannel(context)));
                parameters.add(new BasicNameValuePair("token", token));
                parameters.add(new BasicNameValuePair("psw", psw));// psw
                parameters.add(new BasicNameValuePair("cporderid", cpOrderId));// cporderid
                parameters.add(new BasicNameValuePair("uid", uid));
                parameters.add(new BasicNameValuePair("serverid", serverId));// serverid
                parameters.add(new BasicNameValuePair("servername", serverName));// servername
                parameters.add(new BasicNameValuePair("rolename", roleName));// rolename
                parameters.add(new BasicNameValuePair("rolelevel", String.valueOf(roleLevel)));// rolelevel
                parameters.add(new BasicNameValuePair("price", String.valueOf(price)));// price
                parameters.add(new BasicNameValuePair("priceFixed", String.valueOf(priceFixed)));// price是否固定
                parameters.add(new BasicNameValuePair("ext", ext));// ext
                parameters.add(new BasicNameValuePair("productName", productName));// productName
                parameters.add(new BasicNameValuePair("skuid", skuId));// skuid
                // roleid and subscriberid are added only when non-blank, which matches the md5Key
                // branch chosen above.
                if (!StringUtil.isBlank(rid)) {
                    parameters.add(new BasicNameValuePair("roleid", rid));// 有效的RoleId
                }
                if (!StringUtil.isBlank(subscriberId)) {
                    parameters.add(new BasicNameValuePair("subscriberid", subscriberId));// subscriberid
                }
                removeNullValues(parameters);
                // Retry and caching are switched off on the builder before the blocking execute
                // call, and the returned string is parsed below.
                String result = HttpRequestBuilder
                        .create(context, UrlConfig.selectAndroidUrl(), parameters, heads)
                        .setRetryEnabled(false).setCacheEnabled(false).execute();
                Log.d("123123", result);
                // The spinner is dismissed before parsing, so it goes away on success and on
                // failure alike.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (final Exception ex) {
                    //ignore exception
                }
                JSONArray jArray = new JSONArray();
                int listPrice;
                String listProductName;
                String listSkuId;
                int defaultPayType;
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Only state code 20 counts as success; any other code ends the flow with
                    // onResult(false) and no status mark.
                    if (jObject.getJSONObject("state").getInt("code") != 20) {
                        resetChecking();
                        callback.onResult(false, cpOrderId);
                        return;
                    }
                    JSONObject dataObject = jObject.getJSONObject("data");
                    String currency = dataObject.optString("currency", "USD");
                    // The server price string is parsed as a double and truncated to int, so
                    // "4.99" becomes 4. A missing key falls back to the request price, and a
                    // non-numeric string throws into the catch below.
                    listPrice = (int) Double.parseDouble(dataObject.optString("price", String.valueOf(price)));
                    listProductName = dataObject.optString("productName", productName);
                    listSkuId = dataObject.optString("productId", skuId);
                    // Records the server's product id against the caller's sku id; when productId
                    // is absent, both arguments are the caller's sku.
                    SkuPriceRegistry.getInstance().mapSkuId(listSkuId, skuId);
                    // Defaults to -1 when the key is absent. An item with no paytype reads as 0,
                    // so without this key nothing is auto-selected unless an entry holds an
                    // explicit paytype of -1.
                    defaultPayType = dataObject.optInt("defaultpaytype", -1);
                    jArray = dataObject.getJSONArray("paylist");
                } catch (Exception e) {
                    e.printStackTrace();
                    reportStatus(context, "get_list_error", e.getMessage());
                    resetChecking();
                    callback.onResult(false, cpOrderId);
                    return;
                }
                // The mark value is the entry count: with order id A1 and three entries it logs
                // "A1_3".
                WalletListManager.reportStatus(context, "get_list_succeed", String.valueOf(jArray.length()));
                if (jArray.length() > 0) {
                    // Sent before any item is parsed or chosen; the choice itself arrives later
                    // through onItemSelected.
                    callback.onResult(true, cpOrderId);

                    boolean selected = false;
                    List<SelectPayItem> tmps = new ArrayList<SelectPayItem>();
                    for (int i = 0, len = jArray.length(); i < len; i++) {
                        JSONObject json = jArray.optJSONObject(i);
                        // Each item carries the server-adjusted price, product name and sku rather
                        // than the values passed in.
                        WalletListManager.SelectPayItem item = new WalletListManager.SelectPayItem(uid, serverId, serverName, roleName, roleLevel, listPrice, priceFixed, ext, cpOrderId, listProductName,
                                listSkuId, token);
                        // A null entry is still listed, with index 0, payType 0, and a null title,
                        // url and icon.
                        if (json != null) {
                            item.index = json.optInt("index", -1);
                            item.title = json.optString("title");
                            item.payUrl = json.optString("payurl");
                            item.payType = json.optInt("paytype");
                            item.icon = json.optString("icon");
                            item.desc = json.optString("desc");
                            item.openType = json.optInt("opentype", 0);
                            item.screen = json.optInt("screen", 0);
                            item.payInfo.setItemId(json.optString("itemid", ""));
                            // sku, payitemtype and extraparams fall back to values read from
                            // payInfo's own getters, while itemid and pn fall back to empty
                            // strings.
                            item.payInfo.setSkuId(json.optString("sku", item.payInfo.getExt2()));
                            item.payInfo.setWalletPN(json.optString("pn", ""));
                            item.payInfo.setExtraData(json.optString("payitemtype", item.payInfo.getExtraData()));
                            item.payInfo.setSdkExt(json.optString("extraparams", item.payInfo.getUId3()));
                        }
                        tmps.add(item);
                        // The first item whose pay type equals the server default is chosen at
                        // once on this worker thread. No dialog is shown and the remaining entries
                        // are not parsed. The flag is cleared only after onItemSelected returns,
                        // so a request started inside that callback is ignored.
                        if (defaultPayType == item.payType) {
                            callback.onItemSelected(null, item.index, item.index, item);
                            selected = true;
                            resetChecking();
                            break;
                        }
                    }
                    if (!selected) {
                        final List<SelectPayItem> items = tmps;
                        // The dialog is built on the main thread, and items gives the inner class
                        // a final reference to the list.
                        ThreadUtil2.runOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                if (callback == null) {
                                    resetChecking();
                                    return;
                                }
                                reportStatus(context, "start_show_list", null);
                                LogUtil.d("SyvolorPay.gwallet_showPayView 31");
                                try {
                                    View customizeView = ResourceUtils.inflateLayout(context, ResourceUtil2
                                            .getResourceId(context, "layout", "witchsplay_pay_dynamic_select_dialog"), null);

                                    // Not cancelable, so outside touches and the default back
                                    // handling do nothing; the key listener below handles the back
                                    // key instead.
                                    final Dialog dialog = new AlertDialog.Builder(context).create();
                                    dialog.setCancelable(false);
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                                        @Override
                                        public boolean onKey(DialogInterface arg0, int keycode, KeyEvent keyevent) {
                                            if (keycode == KeyEvent.KEYCODE_BACK) {
                                                arg0.dismiss();
                                                reportStatus(context, "click_key_close", null);
                                                resetChecking();
                                            }
                                            return true;
                                        }
                                    });

                                    // show() comes before the window content is replaced below.
                                    // AlertDialog installs its own layout when first shown, so
                                    // setting the content afterwards keeps the custom view.
                                    dialog.show();
                                    TextView title_tv = (TextView) customizeView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_pay_tv_title"));
                                    LinearLayout layout = (LinearLayout) customizeView.findViewById(ResourceUtil2.getResourceId(context, "id",
                                            "witchsplay_select_pay_list_layout"));
                                    Button closeBtn = (Button) customizeView.findViewById(ResourceUtil2
                                            .getResourceId(context, "id", "witchsplay_pay_select_close"));
                                    // The close button ends the flow with no further callback
                                    // after the onResult(true) already sent.
                                    closeBtn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            reportStatus(context, "click_btn_close", null);
                                            resetChecking();
                                        }
                                    });
                                    title_tv.setText(ResourceUtil2.getString(context, "witchsplay_select_payment_type", ""));
                                    if (PaySdkConfig.getInstance(context).getCpidForLog().equals("chaojihaizhanjp")) {
                                        dialog.setCancelable(false);
                                    }
                                    List<Map<String, String>> payList = new ArrayList<Map<String, String>>();
                                    for (SelectPayItem item : items) {
                                        Map<String, String> payItem = new HashMap<String, String>();
                                        payItem.put(titleKey, item.title);
                                        payList.add(payItem);
                                    }
                                    // Adds the rows into the list layout of customizeView.
                                    // Choosing a row frees the flag and dismisses the dialog
                                    // before the caller's onItemSelected runs.
                                    addPayItems(layout, items, new SelectCallback() {
                                        @Override
                                        public void onResult(boolean result, String cpOrderId) {
                                            callback.onResult(result, cpOrderId);
                                        }

                                        @Override
                                        public void onItemSelected(View itemView, int position, long id, SelectPayItem selectedItem) {
                                            resetChecking();
                                            dialog.dismiss();
                                            callback.onItemSelected(itemView, position, id, selectedItem);
                                        }
                                    }, context);
                                    // customizeView is nested into the content area of a base
                                    // layout whose loading indicator is hidden, and that base view
                                    // later becomes the window's content.
                                    final View mSuperTopView = ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_base"), null);

                                    final View parentlayout = mSuperTopView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base"));
                                    RelativeLayout light_content = (RelativeLayout) mSuperTopView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base_content"));
                                    ViewGroup loading = (ViewGroup) mSuperTopView.findViewById(ResourceUtil2.getResourceId(
                                            context, "id", "witchsplay_loading_progress_ly"));
                                    loading.setVisibility(View.GONE);
                                    light_content.addView(customizeView, new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));

                                    WindowManager.LayoutParams lp = dialog.getWindow()
                                            .getAttributes();
                                    // Dims what lies behind the dialog by a factor of 0.8.
                                    lp.dimAmount = 0.8f;
                                    dialog.getWindow().setAttributes(lp);
                                    dialog.getWindow()
                                            .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


                                    // Full-screen is added only while
                                    // BuoyViewManager.isSuppressed() returns false.
                                    if (!BuoyViewManager.isSuppressed()) {
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    }

                                    final RelativeLayout.LayoutParams dialogLp = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                    dialogLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    // Replaces the AlertDialog content with the base view, centred
                                    // and filling the window.
                                    dialog.getWindow().setContentView(mSuperTopView, dialogLp);

                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                    // Clearing these two flags lets the window take focus and use
                                    // the input method; the soft input mode then asks for the
                                    // keyboard to be shown.
                                    dialog.getWindow().clearFlags(
                                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    // A fully transparent decor background leaves only the base
                                    // layout's own drawing on screen.
                                    dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
                                    reportStatus(context, "show_list_succeed", null);
                                } catch (final Exception ex) {
                                    reportStatus(context, "show_list_error", ex.getMessage());
                                    resetChecking();
                                }
                            }
                        });
                    }
                } else {
                    // An empty paylist is reported as a failure. The flag is cleared after the
                    // callback, so a retry started inside onResult is ignored.
                    callback.onResult(false, cpOrderId);
                    resetChecking();
                }
            }
        });
    }

    /**
     * Logs one pylt mark named by key with the value "<order id>_<value>": order A1 with value "3"
     * gives "A1_3", and a blank value gives "A1_". A blank key logs nothing. An exception is
     * printed and then logged as an error mark with its message; a failure there is swallowed, so
     * this method never throws.
     */
    public static void reportStatus(final Context context, final String key, final String value) {
        try {
            if (currentOrderId == null) {
                currentOrderId = "";
            }
            if (!StringUtil.isBlank(key)) {
                TrackingHelper.logMarkWithValue(context, "pylt", key, currentOrderId + "_"
                        + (StringUtil.isBlank(value) ? "" : value));
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
            try {
                TrackingHelper.logMarkWithValue(context, "pylt", "error", ex.getMessage());
            } catch (final Exception exx) {
                //ignore exception
            }
        }
    }

    /**
     * Sorts items in place by ascending index, which reorders the caller's list, then inflates and
     * adds one row per item to layout.
     */
    private void addPayItems(ViewGroup layout, List<SelectPayItem> items, final SelectCallback callback, Context context) {
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                SelectPayItem p1 = (SelectPayItem) o1;
                SelectPayItem p2 = (SelectPayItem) o2;
                // Negative when p1 should come first: indexes 2 and 5 give -3. An entry without an
                // index key (-1) sorts ahead of index 0.
                return p1.index - p2.index;
            }
        });

        for (SelectPayItem item : items) {
            final View view = ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_select_pay_item"), null);
            layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button btn = (Button) view.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_select_pay_btn"));
            btn.setText(item.title);
            // The item travels in the button's tag and is read back in onClick, so each listener
            // reports its own row; position and id both carry the item's index.
            btn.setTag(item);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (callback != null) {
                        SelectPayItem item = (SelectPayItem) arg0.getTag();
                        callback.onItemSelected(arg0, item.index, item.index, item);
                    }
                }
            });
        }
    }

    /**
     * Receives the outcome of a pay-list request. onResult reports whether a non-empty list
     * arrived, and onItemSelected reports the chosen item, with a null view when the server
     * default chose it.
     */
    public interface SelectCallback {
        void onResult(boolean result, String cpOrderId);

        void onItemSelected(View itemView, int position, long id, SelectPayItem selectedItem);
    }

    /**
     * A non-static inner class, so every item holds a reference to the enclosing manager. The
     * display fields come from one paylist entry and stay 0 or null when that entry is missing,
     * while payInfo carries the order data.
     */
    public final class SelectPayItem {
        int index;
        String title;
        String payUrl;
        int payType;
        String icon;
        String desc;
        int openType;
        int screen;
        PayInfo payInfo;

        public SelectPayItem(String uid, String serverId, String serverName, String roleName, int roleLevel, int price,
                             boolean priceFixed, String ext, String cpOrderId, String productName, String skuId, String token) {
            super();
            this.payInfo = new PayInfo(uid, serverId, serverName, roleName, roleLevel, price,
                    priceFixed, ext, cpOrderId, productName,
                    skuId, token);
        }

        /**
         * Order data for the chosen pay method, kept in the inherited CommonPayInfo fields and
         * tagged with a fixed channel string.
         */
        @SuppressLint("ParcelCreator")
        public class PayInfo extends CommonPayInfo {
            public PayInfo(String uid, String serverId, String serverName, String roleName, int roleLevel, int price, boolean priceFixed, String ext, String cpOrderId, String productName, String skuId,
                           String token) {
                // No base info is copied. Every order field is set directly below, into the base
                // field that CommonPayInfo's accessor for it reads (getUId2 reads skuId, getExt2
                // serverId, and so on).
                super((BasePayInfo) null);

                // For example, the token argument lands in serverName and the list sku id in
                // serverId.
                this.skuId = uid;
                this.productName = serverId;
                this.roleName = serverName;
                this.itemId = roleName;
                this.roleLevel = roleLevel;
                this.price = price;
                this.isPriceFixed = priceFixed;
                this.ext = ext;
                this.cpOrderId = cpOrderId;
                this.googlePayToken = productName;
                this.serverId = skuId;
                this.serverName = token;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }

            @Override
            public final String getChannel() {
                return "WalletListPayinfo";
            }
        }


    }
}
