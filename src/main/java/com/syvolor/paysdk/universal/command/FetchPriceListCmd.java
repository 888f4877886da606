/*
 * Returns the price list, optionally narrowed to requested item ids. fetchPriceList asks
 * ItemListManager for the cached item list and filters it against the "itemsID" array in its
 * callback. onGetPriceListSuccess then renames each item's "price_tag" key to "priceTag" and hands
 * the array to the result caller. A loading error is passed on with its code, message and
 * exception.
 */
package com.syvolor.paysdk.universal.command;

import com.syvolor.error.CodedException;
import com.syvolor.paysdk.ItemListManager;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.inteface.FetchPriceListCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@UniversalCommand(name = "fetchPriceList")
public class FetchPriceListCmd extends BaseUniversalCmd<FetchPriceListCallback> {

    @Override
    protected void handleParams(String cmdJson) {

    }

    @Override
    protected void handleExt(String cmdJson) {

    }

    @CommandMethod
    public void fetchPriceList(@ParamName(name = "itemsID") JSONArray items) {
        // The result arrives through this callback rather than as a return value, so both outcomes
        // are reported from inside it.
        ItemListManager.getInstance().getItemListCached(getContext(), new ItemListManager.ItemListCallback() {
            @Override
            public void onSuccess(JSONArray itemArray) {
                // Keep only the items whose id was requested
                if (items != null && items.length() != 0 && itemArray != null) {
                    int itemsCount = items.length();
                    JSONArray filteredItems = new JSONArray();
                    // Gathers the requested ids as strings so each catalog item can be matched
                    // against them.
                    List<String> ids = new ArrayList<>();
                    for (int i = 0; i < itemsCount; i++) {
                        String id = items.optString(i);
                        if (id != null) {
                            ids.add(id);
                        }
                    }
                    int itemArrayCount = itemArray.length();
                    // Output follows the catalog's order, not the request's. Requesting ["c","a"]
                    // from [{id:a},{id:b},{id:c}] yields [{id:a},{id:c}]. The break stops a
                    // repeated requested id from adding an item twice.
                    for (int i = 0; i < itemArrayCount; i++) {
                        JSONObject item = itemArray.optJSONObject(i);
                        if (item != null) {
                            String id = item.optString("id");
                            if (id != null) {
                                for (String i_id : ids) {
                                    if (id.equals(i_id)) {
                                        filteredItems.put(item);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    onGetPriceListSuccess(filteredItems);
                } else {
                    // A null or empty request, or a null catalog, skips filtering and passes the
                    // catalog through unchanged.
                    onGetPriceListSuccess(itemArray);
                }
            }

            @Override
            public void onError(CodedException e) {
                getResultCalller().onGetPriceListFail(e.getErrorCode(), e.getErrorMessage(), e);
            }
        });
    }

    /**
     * Renames keys in place, so {"id":"a","price_tag":"x"} becomes {"id":"a","priceTag":"x"}.
     * Items without price_tag are left as they are. The callback is reached even when itemArray is
     * null.
     */
    private void onGetPriceListSuccess(JSONArray itemArray) {
        if (itemArray != null) {
            int itemArrayCount = itemArray.length();
            for (int i = 0; i < itemArrayCount; i++) {
                JSONObject item = itemArray.optJSONObject(i);
                if (item != null) {
                    // A null fallback means "no price_tag key", so only items that have it are
                    // touched.
                    String priceTag = item.optString("price_tag", null);
                    if (priceTag != null) {
                        try {
                            item.put("priceTag", priceTag);
                            item.remove("price_tag");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        getResultCalller().onGetPriceListSuccess(itemArray);
    }
}
