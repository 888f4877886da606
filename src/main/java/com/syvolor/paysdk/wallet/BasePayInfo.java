/*
 * Holds the purchase fields that pay-info types share (order ids, server, role, price, tokens and
 * item type) and moves them across Android parcels. The copy constructor takes every field from
 * another instance. The parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them, so the two must change together. Subclasses supply the abstract
 * accessors and may replace this parcel layout with their own.
 */
package com.syvolor.paysdk.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BasePayInfo implements Parcelable {
    protected int price;

    protected String cpOrderId, ext, googlePayOrderId, googlePayToken, itemId, productName, roleName, serverId, serverName, skuId, token,
            uId;

    protected int roleLevel;

    protected boolean isPriceFixed;

    /**
     * Defaults to "Item". An instance built from a null source keeps this value, because both
     * constructors skip all assignments when their argument is null.
     */
    protected String payItemType = "Item";

    /**
     * Copies every field from lhs, including payItemType. String fields are shared references, not
     * copies. With null, every field keeps its default, and subclasses rely on this by passing a
     * typed null.
     */
    public BasePayInfo(BasePayInfo lhs) {
        if (lhs != null) {
            price = lhs.price;
            googlePayOrderId = lhs.googlePayOrderId;
            serverId = lhs.serverId;
            serverName = lhs.serverName;
            cpOrderId = lhs.cpOrderId;
            skuId = lhs.skuId;
            productName = lhs.productName;
            roleName = lhs.roleName;
            itemId = lhs.itemId;
            ext = lhs.ext;
            googlePayToken = lhs.googlePayToken;
            roleLevel = lhs.roleLevel;
            isPriceFixed = lhs.isPriceFixed;
            token = lhs.token;
            uId = lhs.uId;
            payItemType = lhs.payItemType;
        }
    }

    /**
     * A null parcel reads nothing, so a subclass can call this with null and do all of its own
     * reading.
     */
    protected BasePayInfo(Parcel in) {
        if (in != null) {
            cpOrderId = in.readString();
            ext = in.readString();
            googlePayOrderId = in.readString();
            googlePayToken = in.readString();
            itemId = in.readString();
            productName = in.readString();
            roleName = in.readString();
            serverId = in.readString();
            serverName = in.readString();
            skuId = in.readString();
            price = in.readInt();
            roleLevel = in.readInt();

            // The flag travels as a one-element boolean array. The array given to readBooleanArray
            // must have the same length, 1, as the array that was written.
            boolean[] temp = new boolean[1];
            in.readBooleanArray(temp);
            isPriceFixed = temp[0];


            token = in.readString();
            uId = in.readString();

            payItemType = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeString(cpOrderId);
            dest.writeString(ext);
            dest.writeString(googlePayOrderId);
            dest.writeString(googlePayToken);
            dest.writeString(itemId);
            dest.writeString(productName);
            dest.writeString(roleName);
            dest.writeString(serverId);
            dest.writeString(serverName);
            dest.writeString(skuId);
            dest.writeInt(price);
            dest.writeInt(roleLevel);
            dest.writeBooleanArray(new boolean[] {isPriceFixed});
            dest.writeString(token);
            dest.writeString(uId);
            dest.writeString(payItemType);
        }
    }

    /**
     * These accessors are left to subclasses, and GooglePayInfo answers them from its own fields.
     */
    public abstract String getExt2();

    public abstract String getGooglePayOrderId2();

    public abstract String getCpOrderId2();

    public abstract void setCpOrderId2(String cpOrderId);

    public abstract int getPrice2();

    public abstract String getGooglePayToken2();

    public abstract String getServerName4();

    public abstract String getUId3();

    public abstract String getPayItemType2();
}
