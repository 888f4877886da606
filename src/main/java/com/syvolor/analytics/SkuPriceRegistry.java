/*
 * Holds an in-memory table from SKU id to price and currency, built from a JSON item list whose
 * prices come in minor units and are stored in major units using a per-currency decimal-place
 * table. getInstance builds the singleton once and fills the decimal table before any load;
 * loadSkuList then parses items, and getSkuPrice and getSkuCurrency read them back. Each lookup
 * first passes the id through getClientSkuId, so an id registered with mapSkuId is replaced by its
 * client id and an unmapped id is used as is. A failed lookup returns null and reports an
 * analytics event carrying a text snapshot of the table.
 */
package com.syvolor.analytics;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维护SkuId和Price和货币类型的关系。
 * <p>
 * 单例模式，通过loadSkuList导入数据。
 */
public class SkuPriceRegistry {
    /**
     * Created lazily inside getInstance under the class lock; other code reaches it only through
     * getInstance.
     */
    private static SkuPriceRegistry instance;
    /**
     * Set only after the decimal table is filled, so once construction has finished the fast path
     * in getInstance skips the lock.
     */
    private static volatile boolean initialized;
    /**
     * Maps a currency code to its number of decimal places, which toMajorPrice uses to pick the
     * divisor; a code absent here divides by 1.
     */
    private HashMap<String, Integer> currencyDigits = new HashMap<>();
    /**
     * Maps a SKU id from the loaded item list to its currency and major-unit price; loadSkuList
     * adds or overwrites entries and never removes them.
     */
    private HashMap<String, SkuInfo> skuInfos = new HashMap<>();
    /**
     * Maps an id passed by callers to the id used as the key in skuInfos; only mapSkuId fills it.
     */
    private HashMap<String, String> clientSkuIds = new HashMap<>();

    private SkuPriceRegistry() {
    }

    public static SkuPriceRegistry getInstance() {
        // Threads that arrive before initialized is set take the lock, and the null check inside
        // means only the first of them builds the instance while the rest return it.
        if (!initialized) {
            synchronized (SkuPriceRegistry.class) {
                if (instance == null) {
                    instance = new SkuPriceRegistry();
                    // 货币精度表（小数位数）
                    instance.currencyDigits.put("AFN",2);
                    instance.currencyDigits.put("EUR",2);
                    instance.currencyDigits.put("ALL",2);
                    instance.currencyDigits.put("DZD",2);
                    instance.currencyDigits.put("USD",2);
                    instance.currencyDigits.put("AOA",2);
                    instance.currencyDigits.put("XCD",2);
                    instance.currencyDigits.put("ARS",2);
                    instance.currencyDigits.put("AMD",2);
                    instance.currencyDigits.put("AWG",2);
                    instance.currencyDigits.put("AUD",2);
                    instance.currencyDigits.put("AZN",2);
                    instance.currencyDigits.put("BSD",2);
                    instance.currencyDigits.put("BHD",3);
                    instance.currencyDigits.put("BDT",2);
                    instance.currencyDigits.put("BBD",2);
                    instance.currencyDigits.put("BYN",2);
                    instance.currencyDigits.put("BZD",2);
                    instance.currencyDigits.put("XOF",0);
                    instance.currencyDigits.put("BMD",2);
                    instance.currencyDigits.put("INR",2);
                    instance.currencyDigits.put("BTN",2);
                    instance.currencyDigits.put("BOB",2);
                    instance.currencyDigits.put("BOV",2);
                    instance.currencyDigits.put("BAM",2);
                    instance.currencyDigits.put("BWP",2);
                    instance.currencyDigits.put("NOK",2);
                    instance.currencyDigits.put("BRL",2);
                    instance.currencyDigits.put("BND",2);
                    instance.currencyDigits.put("BGN",2);
                    instance.currencyDigits.put("BIF",0);
                    instance.currencyDigits.put("CVE",2);
                    instance.currencyDigits.put("KHR",2);
                    instance.currencyDigits.put("XAF",0);
                    instance.currencyDigits.put("CAD",2);
                    instance.currencyDigits.put("KYD",2);
                    instance.currencyDigits.put("CLP",0);
                    instance.currencyDigits.put("CLF",4);
                    instance.currencyDigits.put("CNY",2);
                    instance.currencyDigits.put("COP",2);
                    instance.currencyDigits.put("COU",2);
                    instance.currencyDigits.put("KMF",0);
                    instance.currencyDigits.put("CDF",2);
                    instance.currencyDigits.put("NZD",2);
                    instance.currencyDigits.put("CRC",2);
                    instance.currencyDigits.put("HRK",2);
                    instance.currencyDigits.put("CUP",2);
                    instance.currencyDigits.put("CUC",2);
                    instance.currencyDigits.put("ANG",2);
                    instance.currencyDigits.put("CZK",2);
                    instance.currencyDigits.put("DKK",2);
                    instance.currencyDigits.put("DJF",0);
                    instance.currencyDigits.put("DOP",2);
                    instance.currencyDigits.put("EGP",2);
                    instance.currencyDigits.put("SVC",2);
                    instance.currencyDigits.put("ERN",2);
                    instance.currencyDigits.put("ETB",2);
                    instance.currencyDigits.put("FKP",2);
                    instance.currencyDigits.put("FJD",2);
                    instance.currencyDigits.put("XPF",0);
                    instance.currencyDigits.put("GMD",2);
                    instance.currencyDigits.put("GEL",2);
                    instance.currencyDigits.put("GHS",2);
                    instance.currencyDigits.put("GIP",2);
                    instance.currencyDigits.put("GTQ",2);
                    instance.currencyDigits.put("GBP",2);
                    instance.currencyDigits.put("GNF",0);
                    instance.currencyDigits.put("GYD",2);
                    instance.currencyDigits.put("HTG",2);
                    instance.currencyDigits.put("HNL",2);
                    instance.currencyDigits.put("HKD",2);
                    instance.currencyDigits.put("HUF",2);
                    instance.currencyDigits.put("ISK",0);
                    instance.currencyDigits.put("IDR",2);
                    instance.currencyDigits.put("IRR",2);
                    instance.currencyDigits.put("IQD",3);
                    instance.currencyDigits.put("ILS",2);
                    instance.currencyDigits.put("JMD",2);
                    instance.currencyDigits.put("JPY",0);
                    instance.currencyDigits.put("JOD",3);
                    instance.currencyDigits.put("KZT",2);
                    instance.currencyDigits.put("KES",2);
                    instance.currencyDigits.put("KPW",2);
                    instance.currencyDigits.put("KRW",0);
                    instance.currencyDigits.put("KWD",3);
                    instance.currencyDigits.put("KGS",2);
                    instance.currencyDigits.put("LAK",2);
                    instance.currencyDigits.put("LBP",2);
                    instance.currencyDigits.put("LSL",2);
                    instance.currencyDigits.put("ZAR",2);
                    instance.currencyDigits.put("LRD",2);
                    instance.currencyDigits.put("LYD",3);
                    instance.currencyDigits.put("CHF",2);
                    instance.currencyDigits.put("MOP",2);
                    instance.currencyDigits.put("MKD",2);
                    instance.currencyDigits.put("MGA",2);
                    instance.currencyDigits.put("MWK",2);
                    instance.currencyDigits.put("MYR",2);
                    instance.currencyDigits.put("MVR",2);
                    instance.currencyDigits.put("MUR",2);
                    instance.currencyDigits.put("MXN",2);
                    instance.currencyDigits.put("MXV",2);
                    instance.currencyDigits.put("MDL",2);
                    instance.currencyDigits.put("MNT",2);
                    instance.currencyDigits.put("MAD",2);
                    instance.currencyDigits.put("MZN",2);
                    instance.currencyDigits.put("MMK",2);
                    instance.currencyDigits.put("NAD",2);
                    instance.currencyDigits.put("NPR",2);
                    instance.currencyDigits.put("NIO",2);
                    instance.currencyDigits.put("NGN",2);
                    instance.currencyDigits.put("OMR",3);
                    instance.currencyDigits.put("PKR",2);
                    instance.currencyDigits.put("PAB",2);
                    instance.currencyDigits.put("PGK",2);
                    instance.currencyDigits.put("PYG",0);
                    instance.currencyDigits.put("PEN",2);
                    instance.currencyDigits.put("PHP",2);
                    instance.currencyDigits.put("PLN",2);
                    instance.currencyDigits.put("QAR",2);
                    instance.currencyDigits.put("RON",2);
                    instance.currencyDigits.put("RUB",2);
                    instance.currencyDigits.put("RWF",0);
                    instance.currencyDigits.put("SHP",2);
                    instance.currencyDigits.put("WST",2);
                    instance.currencyDigits.put("SAR",2);
                    instance.currencyDigits.put("RSD",2);
                    instance.currencyDigits.put("SCR",2);
                    instance.currencyDigits.put("SLL",2);
                    instance.currencyDigits.put("SGD",2);
                    instance.currencyDigits.put("SBD",2);
                    instance.currencyDigits.put("SOS",2);
                    instance.currencyDigits.put("SSP",2);
                    instance.currencyDigits.put("LKR",2);
                    instance.currencyDigits.put("SDG",2);
                    instance.currencyDigits.put("SRD",2);
                    instance.currencyDigits.put("SZL",2);
                    instance.currencyDigits.put("SEK",2);
                    instance.currencyDigits.put("CHE",2);
                    instance.currencyDigits.put("CHW",2);
                    instance.currencyDigits.put("SYP",2);
                    instance.currencyDigits.put("TWD",2);
                    instance.currencyDigits.put("TJS",2);
                    instance.currencyDigits.put("TZS",2);
                    instance.currencyDigits.put("THB",2);
                    instance.currencyDigits.put("TOP",2);
                    instance.currencyDigits.put("TTD",2);
                    instance.currencyDigits.put("TND",3);
                    instance.currencyDigits.put("TRY",2);
                    instance.currencyDigits.put("TMT",2);
                    instance.currencyDigits.put("UGX",0);
                    instance.currencyDigits.put("UAH",2);
                    instance.currencyDigits.put("AED",2);
                    instance.currencyDigits.put("USN",2);
                    instance.currencyDigits.put("UYU",2);
                    instance.currencyDigits.put("UYI",0);
                    instance.currencyDigits.put("UZS",2);
                    instance.currencyDigits.put("VUV",0);
                    instance.currencyDigits.put("VEF",2);
                    instance.currencyDigits.put("VND",0);
                    instance.currencyDigits.put("YER",2);
                    instance.currencyDigits.put("ZMW",2);
                    instance.currencyDigits.put("ZWL",2);
                    // With a null list loadSkuList returns at once, so the SKU table starts empty
                    // until a caller loads a real list.
                    instance.loadSkuList(null);
                    initialized = true;
                }
            }
        }
        return instance;
    }

    /**
     * Registers a lookup alias, and a later call for the same fbSkuId replaces the earlier client
     * id. The mapping must be in place before the price or currency is read, because those lookups
     * search only under the translated id.
     */
    public final void mapSkuId(String fbSkuId, String clientSkuId) {
        clientSkuIds.put(fbSkuId, clientSkuId);
    }

    /**
     * Translates an id for lookup: after mapSkuId("fb_1", "sku_1") this returns "sku_1" for
     * "fb_1", while an id with no mapping, such as "sku_2", comes back unchanged.
     */
    public final String getClientSkuId(String fbSkuId) {
        String clientSkuId = clientSkuIds.get(fbSkuId);
        LogUtil.d("getClientSkuid: " + fbSkuId + ": " + clientSkuId);
        if (clientSkuId == null) {
            return fbSkuId;
        } else {
            return clientSkuId;
        }
    }

    /**
     * Builds a one-line dump for logs and failure events, such as {sku_1:USD_1.99,} with a comma
     * after each entry, or the text null fbSkuIdMap when the table is empty; if iteration throws,
     * the exception message is returned in place of the dump.
     */
    private String describeSkuMap() {
        if (skuInfos == null || skuInfos.size() == 0) {
            return "null fbSkuIdMap";
        }
        StringBuilder snapStr = new StringBuilder();
        snapStr.append("{");
        try {
            for (Map.Entry<String, SkuInfo> eachSkuInfo : skuInfos.entrySet()) {
                snapStr.append(eachSkuInfo.getKey() + ":" + eachSkuInfo.getValue().toString() + ",");
            }
        } catch (Exception e) {
            return e.getMessage();
        }
        snapStr.append("}");
        return snapStr.toString();
    }

    /**
     * 返回SkuId对应的价格（Major单位）
     */
    public final Double getSkuPrice(Context context, String skuId) {
        // The key is the translated id, so a SKU loaded under its client id is found whether the
        // caller passes the client id or a mapped alias.
        SkuInfo info = skuInfos.get(this.getClientSkuId(skuId));
        LogUtil.d("snap: " + this.describeSkuMap());
        // A miss prints a stack trace and reports a getSkuIdPriceFail event before returning null,
        // so callers must handle a null price.
        if (info == null) {
            new Exception("getSkuIdPrice").printStackTrace();
            HashMap<String, Object> detail = new HashMap<>();
            detail.put("reason", "get info null");
            detail.put("snap", describeSkuMap());
            AnalyticsReporter.getInstance().reportEvent(context, "getSkuIdPriceFail", detail);
            LogUtil.d("getSkuIdPrice--null" + skuId);
            return null;
        } else {
            return info.getPrice();
        }
    }

    /**
     * Uses the same lookup and failure path as getSkuPrice, but returns the stored currency code
     * and reports getSkuidCurrencyFail on a miss.
     */
    public final String getSkuCurrency(Context context, String skuId) {
        SkuInfo info = skuInfos.get(this.getClientSkuId(skuId));
        if (info == null) {
            new Exception("getSkuidCurrency").printStackTrace();
            LogUtil.d("getSkuidCurrency null");
            HashMap<String, Object> detail = new HashMap<>();
            detail.put("reason", "get info null");
            detail.put("snap", describeSkuMap());
            AnalyticsReporter.getInstance().reportEvent(context, "getSkuidCurrencyFail", detail);
            return null;
        } else {
            return info.getCurrency();
        }
    }

    /**
     * Converts a raw price in minor units to major units by dividing by ten to the currency's
     * decimal places: 199 in USD (2 places) becomes 1.99, 199 in JPY (0 places) stays 199, and
     * 1999 in KWD (3 places) becomes 1.999.
     */
    private Double toMajorPrice(Double rawPrice, String currency) {
        try {
            LogUtil.d("getFixPrice:  111--" + rawPrice + ":" + currency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unknown or null currency gives null here. That is only logged, and tenPower treats
        // null as power 0, so the raw price is returned unchanged.
        Integer digits = currencyDigits.get(currency);
        if(digits == null) {
            LogUtil.d("getFixPrice:  222");
        }
        int divisor = SkuPriceRegistry.tenPower(digits);
        LogUtil.d("getFixPrice:  " + divisor);
        // This is double division, so the result is not rounded to the currency's decimal places.
        return rawPrice / divisor;
    }

    /**
     * Computes 10 to the given power by repeated multiplication, returning 1 for null and for zero
     * or negative powers. The decimal table only holds values 0 to 4, so the largest result is
     * 10000.
     */
    private static int tenPower(Integer power) {
        int result = 1;
        if(power != null) {
            LogUtil.d("getTenPower: " +  power);
            for (int i = 0; i < power; i++) {
                result *= 10;
            }
        }
        return result;
    }

    /**
     * Adds each item of the array to the SKU table, where each item is an object with string
     * fields id, currency and price; a null or empty array changes nothing.
     */
    public final void loadSkuList(JSONArray itemList) {
        if (itemList == null || itemList.length() == 0) {
            return;
        }
        try {
            LogUtil.d("itemList: " + itemList.toString());
        } catch (Exception e) {
        }
        for (int i = 0; i < itemList.length(); i++) {
            // Each item is parsed inside its own try, so a missing field or an unparsable price
            // skips only that item and the rest still load.
            try {
                JSONObject item = itemList.getJSONObject(i);
                String skuId = item.getString("id");
                String currency = item.getString("currency");
                // The price is read as a string and parsed as a decimal number; for example "199"
                // gives 199.0 before the minor-to-major conversion.
                double price = Double.valueOf(item.getString("price"));
                Double majorPrice = toMajorPrice(price,currency);
                LogUtil.d("initskuIdMap--" + skuId + ":" + currency + ":" + price + ":" + majorPrice);
                SkuPriceRegistry.SkuInfo sku = new SkuPriceRegistry.SkuInfo();
                sku.setCurrency(currency);
                sku.setPrice(majorPrice);
                // A repeated id overwrites the earlier entry, and ids absent from this list keep
                // whatever was loaded before.
                skuInfos.put(skuId, sku);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one SKU's currency code and its price, already in major units; as a non-static inner
     * class, each instance is tied to the registry.
     */
    final class SkuInfo {
        private String currency;
        private double price;

        public final String getCurrency() {
            return currency;
        }

        public final void setCurrency(String para) {
            currency = para;
        }

        public final double getPrice() {
            return price;
        }

        public final void setPrice(double para) {
            price = para;
        }

        @Override
        public final String toString() {
            // Renders as currency and price joined by an underscore, for example USD_1.99, which
            // is the form seen in the table dump.
            return currency + "_" + price;
        }
    }
}
