/*
 * Turns a JSON price list into PayOption entries. When the input is blank or can't be parsed, it
 * returns six fixed default amounts instead.
 */
package com.syvolor.paysdk.wallet;

import android.content.Context;

import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.data.PayOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PriceListFactory {
    /**
     * These are the fallback amounts. Each gets an empty label and a hint of the money type
     * followed by the amount, so 50 becomes "<money type> 50".
     */
    private static final int[] DEFAULT_AMOUNTS = {10, 20, 50, 100, 200, 500};

    public static List<PayOption> buildPriceItems(Context context, String priceListJson) {
        List<PayOption> priceItems = new ArrayList<PayOption>();

        // Blank input never reaches the JSON parser.
        if (StringUtil.isBlank(priceListJson)) {
            for (int c : DEFAULT_AMOUNTS) {
                PayOption item = new PayOption();
                item.setLabel("");
                item.setCount(c);
                item.setHint(SyvolorConfig.getMoneyType(context) + " " + c);
                priceItems.add(item);
            }
        } else {
            try {
                JSONArray array = new JSONArray(priceListJson);
                // Every element must have itemid, name, price and gwproductid. If any key is
                // missing, an exception is thrown and the whole list is replaced by the defaults,
                // not just that entry.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PayOption item = new PayOption();
                    item.setLabel(object.getString("itemid"));
                    item.setHint(object.getString("name"));
                    try {
                        // Prices are rounded up to whole units: 4.99 becomes 5, while 5.0 stays 5.
                        item.setCount((int) Math.ceil(object.getDouble("price")));
                    } catch (JSONException e) {
                        item.setCount((int) Math.ceil(object.getDouble("price")));
                    }
                    // The product id is stored in the icon field.
                    item.setIcon(object.getString("gwproductid"));
                    priceItems.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing drops the entries already parsed before the bad one, so the result
                // comes either entirely from the JSON or entirely from the defaults.
                priceItems.clear();
                for (int c : DEFAULT_AMOUNTS) {
                    PayOption item = new PayOption();
                    item.setLabel("");
                    item.setCount(c);
                    item.setHint(SyvolorConfig.getMoneyType(context) + " " + c);
                    priceItems.add(item);
                }
            }
        }

        return priceItems;
    }

}
