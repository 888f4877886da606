/*
 * Holds payment details in the inherited BasePayInfo fields and keeps a JSON mirror of them in
 * sync. Each setter stores its value, often in an inherited field whose name differs from the
 * setter's, and then calls toJsonString, which writes every mirrored field under its JSON key into
 * the shared json object. parseJson reads those keys back into the fields, keeps current values
 * for missing keys, and adopts the parsed object so that keys it does not know are kept.
 * Subclasses supply getChannel and the parcel methods, and createFromJson builds an instance from
 * JSON alone.
 */
package com.syvolor.paysdk.wallet.payinfo;

import android.os.Parcel;

import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.wallet.BasePayInfo;

import org.json.JSONObject;

public abstract class CommonPayInfo extends BasePayInfo {
    /**
     * Set from getChannel during construction; a "payType" key in copied or parsed JSON overrides
     * it.
     */
    protected String payType = "";
    /**
     * Shared mirror that parseJson replaces with the parsed object; toJsonString only puts its own
     * keys, so other keys already in it stay.
     */
    protected JSONObject json = new JSONObject();

    public final CommonPayInfo setPayType(String payType) {
        this.payType = payType;
        toJsonString();
        return this;
    }

    /**
     * When the source is itself a CommonPayInfo, its JSON is replayed through parseJson, so its
     * payType and any subclass keys carry over. Both getChannel and parseJson dispatch to subclass
     * overrides here, before subclass field initializers have run.
     */
    public CommonPayInfo(BasePayInfo baseInfo) {
        super(baseInfo);
        payType = getChannel();
        if (baseInfo != null && baseInfo instanceof CommonPayInfo) {
            parseJson(((CommonPayInfo) baseInfo).json.toString());
        }
    }

    public abstract String getChannel();

    /**
     * Restores only what BasePayInfo reads; payType stays empty and json stays empty until a
     * setter or toJsonString runs.
     */
    public CommonPayInfo(Parcel in) {
        super(in);
    }

    @Override
    public final int getPrice2() {
        return price;
    }

    @Override
    public final String getGooglePayOrderId2() {
        return cpOrderId;
    }

    /**
     * The item id is stored in googlePayOrderId, which getCpOrderId2 returns and toJsonString
     * writes as "itemId".
     */
    public final CommonPayInfo setItemId(final String itemId) {
        this.googlePayOrderId = itemId;
        toJsonString();
        return this;
    }

    @Override
    public final String getExt2() {
        return serverId;
    }

    public final CommonPayInfo setSkuId(final String skuId) {
        this.serverId = skuId;
        toJsonString();
        return this;
    }

    public final String getToken() {
        return serverName;
    }

    public final CommonPayInfo setToken(final String token) {
        this.serverName = token;
        toJsonString();
        return this;
    }

    @Override
    public final String getCpOrderId2() {
        return googlePayOrderId;
    }

    /**
     * Writes cpOrderId, which getGooglePayOrderId2 returns rather than getCpOrderId2.
     */
    @Override
    public final void setCpOrderId2(final String cpOrderId) {
        this.cpOrderId = cpOrderId;
        toJsonString();
    }

    public final String getUId2() {
        return skuId;
    }

    public final String getServerId() {
        return productName;
    }

    public final String getServerName3() {
        return roleName;
    }

    public final String getRoleName() {
        return itemId;
    }

    @Override
    public final String getGooglePayToken2() {
        return ext;
    }

    @Override
    public final String getServerName4() {
        return googlePayToken;
    }

    public final int getRoleLevel() {
        return roleLevel;
    }

    public final boolean isPriceFixed() {
        return isPriceFixed;
    }

    /**
     * Returns the value set by setWalletPN. The method is not final, so a subclass can override
     * it.
     */
    @Override
    public String getPayItemType2() {
        return token;
    }

    public final CommonPayInfo setWalletPN(String walletPN) {
        this.token = walletPN;
        toJsonString();
        return this;
    }

    @Override
    public final String getUId3() {
        return uId;
    }

    public final CommonPayInfo setSdkExt(String extension) {
        uId = extension;
        toJsonString();
        return this;
    }

    public final String getExtraData() {
        return payItemType;
    }

    /**
     * Extra data is kept in payItemType, which toJsonString does not write, so it does not appear
     * in the mirror and parseJson does not restore it.
     */
    public final CommonPayInfo setExtraData(String extraData) {
        this.payItemType = extraData;
        toJsonString();
        return this;
    }

    /**
     * Each put has its own try, so one failing key does not skip the rest. The returned string
     * covers the whole json object, including keys this method does not write.
     */
    public String toJsonString() {
        try {
            json.put("payType", payType);
        } catch (Throwable ignore) {
        }
        try {
            json.put("price", price);
        } catch (Throwable ignore) {
        }
        try {
            json.put("itemId", googlePayOrderId);
        } catch (Throwable ignore) {
        }
        try {
            json.put("skuId", serverId);
        } catch (Throwable ignore) {
        }
        try {
            json.put("token", serverName);
        } catch (Throwable ignore) {
        }
        try {
            json.put("cpOrderId", cpOrderId);
        } catch (Throwable ignore) {
        }
        try {
            json.put("uId", skuId);
        } catch (Throwable ignore) {
        }
        try {
            json.put("serverId", productName);
        } catch (Throwable ignore) {
        }
        try {
            json.put("serverName", roleName);
        } catch (Throwable ignore) {
        }
        try {
            json.put("roleName", itemId);
        } catch (Throwable ignore) {
        }
        try {
            json.put("ext", ext);
        } catch (Throwable ignore) {
        }
        try {
            json.put("productName", googlePayToken);
        } catch (Throwable ignore) {
        }
        try {
            json.put("roleLevel", roleLevel);
        } catch (Throwable ignore) {
        }
        try {
            json.put("isPriceFixed", isPriceFixed);
        } catch (Throwable ignore) {
        }
        try {
            json.put("WalletPN", token);
        } catch (Throwable ignore) {
        }
        try {
            json.put("sdkExt", uId);
        } catch (Throwable ignore) {
        }
        return json.toString();
    }

    /**
     * Blank input leaves the object unchanged. Each field takes its key's value when present and
     * otherwise keeps its current value, so "{\"price\":500}" changes only price, to 500.
     * Malformed JSON throws before any assignment, and the exception is swallowed.
     */
    public CommonPayInfo parseJson(String jsonString) {
        if (StringUtil.isBlank(jsonString)) return this;
        try {
            JSONObject cache = new JSONObject(jsonString);
            payType = cache.optString("payType", payType);
            price = cache.optInt("price", price);
            googlePayOrderId = cache.optString("itemId", googlePayOrderId);
            serverId = cache.optString("skuId", serverId);
            serverName = cache.optString("token", serverName);
            cpOrderId = cache.optString("cpOrderId", cpOrderId);
            skuId = cache.optString("uId", skuId);
            productName = cache.optString("serverId", productName);
            roleName = cache.optString("serverName", roleName);
            itemId = cache.optString("roleName", itemId);
            ext = cache.optString("ext", ext);
            googlePayToken = cache.optString("productName", googlePayToken);
            roleLevel = cache.optInt("roleLevel", roleLevel);
            isPriceFixed = cache.optBoolean("isPriceFixed", isPriceFixed);
            token = cache.optString("WalletPN", token);
            uId = cache.optString("sdkExt", uId);
            // Adopting the parsed object keeps unknown keys. The toJsonString call, including any
            // subclass override, then rewrites the known keys from the fields.
            json = cache;
            toJsonString();
        } catch (Throwable ignore) {
        }
        return this;
    }

    /**
     * The anonymous subclass reports payType as its channel. During construction, getChannel
     * returns the initial empty payType, so the channel comes only from the "payType" key.
     */
    public static CommonPayInfo createFromJson(String jsonString) {
        CommonPayInfo info = new CommonPayInfo((BasePayInfo) null) {
            @Override
            public final int describeContents() {
                return 0;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags) {
            }

            @Override
            public final String getChannel() {
                return payType;
            }
        };
        info.parseJson(jsonString);
        return info;
    }
}
