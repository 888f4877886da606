// Stand-in for the Google Play in-app billing helper sample (com.android.vending.billing): one purchase of a sku.
package com.android.vending.billing;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable {
    String itemType;
    String sku;
    String orderId;
    String token;
    String developerPayload;

    public Purchase(String itemType, String sku, String orderId, String token, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): sku " + sku + ", order " + orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemType);
        dest.writeString(sku);
        dest.writeString(orderId);
        dest.writeString(token);
        dest.writeString(developerPayload);
    }

    public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel in) {
            return new Purchase(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
