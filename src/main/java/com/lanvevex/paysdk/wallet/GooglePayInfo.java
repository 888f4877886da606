/*
 * A Parcelable payment request for the Google flow. It holds order, role, price and token fields
 * from BasePayInfo plus its own orderToken and receiptData. Two constructors build it from scratch
 * or from another BasePayInfo, and the chainable with-methods set the URLs. writeToParcel and the
 * parcel constructor copy every field in one fixed order, so the object can travel as an intent
 * extra, as GooglePayActivity receives it.
 */
package com.lanvevex.paysdk.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvolor.paysdk.wallet.BasePayInfo;

/**
 * 谷歌支付信息
 */
public class GooglePayInfo extends BasePayInfo implements Parcelable {

    public GooglePayInfo(String serverId, String cpOrderId, String serverName, String token)
    {
        // Example: new GooglePayInfo("s1", "o1", "Srv", "t1") yields getExt2() "s1",
        // getGooglePayOrderId2() "o1", getSku() "Srv" and getPayItemType2() "t1".
        super((BasePayInfo)null);
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.serverName = serverName;
        this.token = token;
    }

    public GooglePayInfo(BasePayInfo payInfo, String notifyUrl)
    {
        // Copies from payInfo through the base constructor, then overwrites serverId, so
        // afterwards getExt2 returns notifyUrl.
        super(payInfo);
        serverId = notifyUrl;
    }

    /**
     * Several getters return a differently named field: getExt2 gives serverId, getSku serverName,
     * getGooglePayOrderId2 cpOrderId, getCpOrderId2 googlePayOrderId, getGooglePayToken2 ext,
     * getServerName4 googlePayToken, getPayItemType2 token. Callers depend on these pairings.
     */
    @Override
    public final String getExt2() {
        return serverId;
    }

    public final String getSku()
    {
        return serverName;
    }

    @Override
    public final String getGooglePayOrderId2() {
        return cpOrderId;
    }

    /**
     * These are this class's own fields, set after construction and carried through the parcel.
     */
    private String orderToken;

    public final String getOrderToken() {
        return orderToken;
    }

    public final void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    private String receiptData;

    public final String getReceiptData() {
        return receiptData;
    }

    public final void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    @Override
    public final String getCpOrderId2() {
        return googlePayOrderId;
    }

    @Override
    public final int getPrice2() {
        return price;
    }

    public final String getSkuId() {
        return skuId;
    }

    public final String getProductName() {
        return productName;
    }

    public final String getRoleName() {
        return roleName;
    }

    public final String getItemId() {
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

    @Override
    public final String getUId3() {
        return uId;
    }

    public final GooglePayInfo withNotifyUrl(String notifyUrl) {
        // Stores the notify URL in ext, so getGooglePayToken2 returns it. Returns this for
        // chaining.
        this.ext = notifyUrl;
        return this;
    }

    public final GooglePayInfo withCallbackUrl(String callbackUrl) {
        // Stores the callback URL in googlePayToken, which is read back through getServerName4.
        this.googlePayToken = callbackUrl;
        return this;
    }

    @Override
    public final String getPayItemType2() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    @Override
    public final void setCpOrderId2(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

@Override
public int describeContents() {
    // Zero means the parcel carries no file descriptors.
    return 0;
}

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the contract with the parcel constructor: twelve strings, then price
        // and roleLevel as ints, isPriceFixed as a one-element boolean array, and finally token. A
        // new field must go at the same position in both methods.
        out.writeString(this.cpOrderId);
        out.writeString(this.ext);
        out.writeString(this.orderToken);
        out.writeString(this.receiptData);
        out.writeString(this.googlePayOrderId);
        out.writeString(this.googlePayToken);
        out.writeString(this.itemId);
        out.writeString(this.productName);
        out.writeString(this.roleName);

        out.writeString(this.serverId);
        out.writeString(this.serverName);
        out.writeString(this.skuId);

        out.writeInt(this.price);
        out.writeInt(this.roleLevel);
        out.writeBooleanArray(new boolean[]{this.isPriceFixed});
        out.writeString(this.token);
    }

    public static final Parcelable.Creator<GooglePayInfo> CREATOR
            = new Parcelable.Creator<GooglePayInfo>() {
        public GooglePayInfo createFromParcel(Parcel in) {
            return new GooglePayInfo(in);
        }

        public GooglePayInfo[] newArray(int size) {
            return new GooglePayInfo[size];
        }
    };

    protected GooglePayInfo(Parcel in) {
        // The base constructor receives null instead of the parcel, so every value is set by the
        // reads below.
        super((Parcel)null);
        this.cpOrderId = in.readString();
        this.ext = in.readString();
        this.orderToken = in.readString();
        this.receiptData = in.readString();
        this.googlePayOrderId = in.readString();
        this.googlePayToken = in.readString();
        this.itemId = in.readString();
        this.productName = in.readString();
        this.roleName = in.readString();

        this.serverId = in.readString();
        this.serverName = in.readString();
        this.skuId = in.readString();

        this.price = in.readInt();
        this.roleLevel = in.readInt();
        // readBooleanArray needs an array whose length equals the written length, here 1, or it
        // throws.
        boolean[] couldBePayment = new boolean[1];
        in.readBooleanArray(couldBePayment);
        this.isPriceFixed = couldBePayment[0];
        this.token = in.readString();
    }
}
