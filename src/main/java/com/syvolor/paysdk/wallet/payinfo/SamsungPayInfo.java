/*
 * Extends CommonPayInfo with eight Samsung purchase fields, each mirrored into the shared JSON
 * object and carried through a Parcel. Setters store a value and call toJsonString, which puts the
 * Samsung keys and then lets the parent add the common keys. parseJson reads the Samsung keys and
 * then hands the same string to the parent. The parent's own call to toJsonString dispatches back
 * here, so both sets of keys stay in the mirror. The channel is fixed to "samsung".
 */
package com.syvolor.paysdk.wallet.payinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.wallet.BasePayInfo;

import org.json.JSONObject;

public class SamsungPayInfo extends CommonPayInfo {
    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SamsungPayInfo> CREATOR = new Parcelable.Creator<SamsungPayInfo>() {
        @Override
        public final SamsungPayInfo createFromParcel(final Parcel in) {
            return new SamsungPayInfo(in);
        }

        @Override
        public final SamsungPayInfo[] newArray(final int size) {
            return new SamsungPayInfo[size];
        }
    };
    /**
     * These initial values are applied only after the CommonPayInfo constructor returns, and they
     * replace whatever its parseJson call stored in them.
     */
    String passThroughParam = "";
    boolean showSuccessDialog = false;
    String itemPrice = "";
    String currencyCode = "";
    String paymentId = "";
    String purchaseId = "";
    String purchaseDate = "";
    String verifyUrl = "";

    /**
     * When the source is a plain BasePayInfo, the Samsung fields keep their empty defaults and
     * payType becomes "samsung".
     */
    public SamsungPayInfo(BasePayInfo baseInfo) {
        super(baseInfo);
        // Field initializers run after the super constructor, so read the copied fields again.
        if (baseInfo instanceof CommonPayInfo) {
            parseJson(((CommonPayInfo) baseInfo).json.toString());
        }
    }

    /**
     * Reads the parent's data first and then the Samsung fields in the order writeToParcel writes
     * them. The json mirror stays empty until a setter or toJsonString runs.
     */
    protected SamsungPayInfo(Parcel in) {
        super(in);
        this.passThroughParam = in.readString();
        // The flag is carried as a one-element boolean array to match writeBooleanArray, and
        // readBooleanArray needs an array of the written length.
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        this.showSuccessDialog = booleans[0];
        this.itemPrice = in.readString();
        this.currencyCode = in.readString();
        this.paymentId = in.readString();
        this.purchaseId = in.readString();
        this.purchaseDate = in.readString();
        this.verifyUrl = in.readString();
    }

    /**
     * Always empty for this channel, whatever setWalletPN stored.
     */
    @Override
    public final String getPayItemType2() {
        return "";
    }

    public final String getPassThroughParam() {
        return passThroughParam;
    }

    public final SamsungPayInfo setPassThroughParam(String passThroughParam) {
        this.passThroughParam = passThroughParam;
        toJsonString();
        return this;
    }

    public final boolean isShowSuccessDialog() {
        return showSuccessDialog;
    }

    public final SamsungPayInfo setShowSuccessDialog(boolean showSuccessDialog) {
        this.showSuccessDialog = showSuccessDialog;
        toJsonString();
        return this;
    }

    public final String getItemPrice() {
        return itemPrice;
    }

    public final SamsungPayInfo setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
        toJsonString();
        return this;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    public final SamsungPayInfo setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        toJsonString();
        return this;
    }

    public final String getPaymentId() {
        return paymentId;
    }

    public final SamsungPayInfo setPaymentId(String paymentId) {
        this.paymentId = paymentId;
        toJsonString();
        return this;
    }

    public final String getPurchaseId() {
        return purchaseId;
    }

    public final SamsungPayInfo setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
        toJsonString();
        return this;
    }

    public final String getPurchaseDate() {
        return purchaseDate;
    }

    public final SamsungPayInfo setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
        toJsonString();
        return this;
    }

    public final String getVerifyUrl() {
        return verifyUrl;
    }

    public final SamsungPayInfo setVerifyUrl(String verifyUrl) {
        this.verifyUrl = verifyUrl;
        toJsonString();
        return this;
    }

    /**
     * The CommonPayInfo constructor uses this as the initial payType.
     */
    @Override
    public final String getChannel() {
        return "samsung";
    }

    /**
     * Puts the Samsung keys first; the parent then adds the common keys and returns the full
     * string.
     */
    @Override
    public final String toJsonString() {
        try {
            json.put("passThroughParam", passThroughParam);
        } catch (Throwable ignore) {
        }
        try {
            json.put("showSuccessDialog", showSuccessDialog);
        } catch (Throwable ignore) {
        }
        try {
            json.put("itemPrice", itemPrice);
        } catch (Throwable ignore) {
        }
        try {
            json.put("currencyCode", currencyCode);
        } catch (Throwable ignore) {
        }
        try {
            json.put("paymentId", paymentId);
        } catch (Throwable ignore) {
        }
        try {
            json.put("purchaseId", purchaseId);
        } catch (Throwable ignore) {
        }
        try {
            json.put("purchaseDate", purchaseDate);
        } catch (Throwable ignore) {
        }
        try {
            json.put("verifyUrl", verifyUrl);
        } catch (Throwable ignore) {
        }
        return super.toJsonString();
    }

    /**
     * Runs during the CommonPayInfo constructor while these fields are still null, so a missing
     * key leaves them null there. Malformed JSON fails silently both here and in the parent. The
     * parent then adopts the parsed object and calls toJsonString, which dispatches to this class,
     * so the Samsung keys are rewritten as well.
     */
    @Override
    public final CommonPayInfo parseJson(String jsonString) {
        if (StringUtil.isBlank(jsonString)) return this;
        try {
            JSONObject cache = new JSONObject(jsonString);
            this.passThroughParam = cache.optString("passThroughParam", this.passThroughParam);
            this.showSuccessDialog = cache.optBoolean("showSuccessDialog", this.showSuccessDialog);
            this.itemPrice = cache.optString("itemPrice", this.itemPrice);
            this.currencyCode = cache.optString("currencyCode", this.currencyCode);
            this.paymentId = cache.optString("paymentId", this.paymentId);
            this.purchaseId = cache.optString("purchaseId", this.purchaseId);
            this.purchaseDate = cache.optString("purchaseDate", this.purchaseDate);
            this.verifyUrl = cache.optString("verifyUrl", this.verifyUrl);
        } catch (Throwable ignore) {
        }
        return super.parseJson(jsonString);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parent data goes first, and the Samsung fields must stay in the order the Parcel constructor
     * reads them. Changing one side without the other misaligns every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.passThroughParam);
        dest.writeBooleanArray(new boolean[]{this.showSuccessDialog});
        dest.writeString(this.itemPrice);
        dest.writeString(this.currencyCode);
        dest.writeString(this.paymentId);
        dest.writeString(this.purchaseId);
        dest.writeString(this.purchaseDate);
        dest.writeString(this.verifyUrl);
    }
}
