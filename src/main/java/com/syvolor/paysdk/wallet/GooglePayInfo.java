/*
 * Google Play pay info built on BasePayInfo. It adds a wallet value, an SDK extra string, its own
 * order-id and token fields, chained setters and its own parcel format. Instances are built from a
 * local record row (sku, order id, token and wallet), from purchase data, or by copying another
 * BasePayInfo. Its parcel layout replaces the base one: the parcel constructor skips the base
 * reading and reads the fields in the order this class's writeToParcel writes them.
 */
package com.syvolor.paysdk.wallet;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class GooglePayInfo extends BasePayInfo implements Parcelable {

    public static final String PAY_INFO_KEY = "payInfo";

    /**
     * These two hide the inherited fields of the same names. The getters, setters and parcel code
     * of this class use these fields, while BasePayInfo's copy constructor fills the inherited
     * ones.
     */
    private String googlePayOrderId;
    private String googlePayToken;
    private String sdkExt;
    private String WalletPN;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order differs from BasePayInfo.writeToParcel: token and uId come before the ints,
     * and WalletPN takes the place of payItemType. Keep it in step with GooglePayInfo(Parcel), not
     * with the base reader. payItemType and sdkExt are not written, so after unparceling
     * payItemType is "Item" and sdkExt is null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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

        dest.writeString(token);
        dest.writeString(uId);

        dest.writeInt(price);
        dest.writeInt(roleLevel);

        dest.writeBooleanArray(new boolean[] {isPriceFixed});

        dest.writeString(WalletPN);
    }

    protected GooglePayInfo(Parcel in) {
        // The cast selects BasePayInfo(Parcel), which reads nothing when given null, so all
        // reading happens in this constructor.
        super((Parcel) null);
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

        token = in.readString();
        uId = in.readString();

        price = in.readInt();
        roleLevel = in.readInt();

        boolean[] temp = new boolean[1];
        in.readBooleanArray(temp);
        isPriceFixed = temp[0];

        WalletPN = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel. newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Creator<GooglePayInfo> CREATOR = new Creator<GooglePayInfo>() {
        @Override
        public GooglePayInfo createFromParcel(Parcel in) {
            return new GooglePayInfo(in);
        }

        @Override
        public GooglePayInfo[] newArray(int size) {
            return new GooglePayInfo[size];
        }
    };

    /**
     * Used to rebuild a stored row. Every other field keeps its default, for example price 0 and
     * payItemType "Item".
     */
    public GooglePayInfo(Context context, String skuId, String cpOrderId, String token, String WalletPN) {
        super((BasePayInfo) null);
        this.skuId = skuId;
        this.cpOrderId = cpOrderId;
        this.token = token;
        this.WalletPN = WalletPN;
    }

    public GooglePayInfo(Context context,
                  String token,
                  String itemId,
                  String cpOrderId,
                  int price,
                  String skuId,
                  String WalletPN) {
        // A typed null selects the copy constructor, which assigns nothing, so only the fields set
        // below and the defaults apply.
        super((BasePayInfo) null);

        this.token = token;
        this.itemId = itemId;
        this.cpOrderId = cpOrderId;
        this.price = price;
        this.skuId = skuId;
        this.WalletPN = WalletPN;
    }

    /**
     * Copies all base fields from basePayInfo, or none if it is null, and then overrides skuId.
     */
    public GooglePayInfo(Context context, BasePayInfo basePayInfo, String skuId) {
        super(basePayInfo);
        this.skuId = skuId;
    }

    /**
     * WalletPN, sdkExt and this class's own order-id and token fields start null, because the base
     * copy does not reach them.
     */
    public GooglePayInfo(BasePayInfo basePayInfo) {
        super(basePayInfo);
    }

    public String getSkuId() {
        return skuId;
    }

    public String getToken() {
        return token;
    }

    public String getCpOrderId2() {
        return cpOrderId;
    }

    public String getGooglePayOrderId2() {
        return googlePayOrderId;
    }

    public void setGooglePayOrderId(String googlePayOrderId) {
        this.googlePayOrderId = googlePayOrderId;
    }

    public String getGooglePayToken2() {
        return googlePayToken;
    }

    public void setGooglePayToken(String googlePayToken) {
        this.googlePayToken = googlePayToken;
    }

    public String getItemId() {
        return itemId;
    }

    public int getPrice2() {
        return price;
    }

    public String getUId3() {
        return uId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName4() {
        return serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getExt2() {
        return ext;
    }

    public String getProductName() {
        return productName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public boolean isPriceFixed() {
        return isPriceFixed;
    }

    public String getSdkExt() {
        return sdkExt;
    }

    public void setSdkExt(String sdkExt) {
        this.sdkExt = sdkExt;
    }

    /**
     * These setters return this so calls can chain, as in new
     * GooglePayInfo(base).setServerId(id).setRoleName(name).
     */
    public GooglePayInfo setUId(String uId) {
        this.uId = uId;
        return this;
    }

    public GooglePayInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public GooglePayInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public GooglePayInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public GooglePayInfo setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public GooglePayInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public GooglePayInfo setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public GooglePayInfo setIsPriceFixed(boolean isPriceFixed) {
        this.isPriceFixed = isPriceFixed;
        return this;
    }

    public String getWalletPN() {
        return WalletPN;
    }

    public void setWalletPN(String WalletPN) {
        this.WalletPN = WalletPN;
    }
    public void setCpOrderId2(String cpOrderId){
        this.cpOrderId =  cpOrderId;
    }

    public String getPayItemType2() {
        return payItemType;
    }

    public void setPayItemType(String payItemType) {
        this.payItemType = payItemType;
    }
}
