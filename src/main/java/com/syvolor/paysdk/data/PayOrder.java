/*
 * Carries one payment order between code and JSON. toJson and fromJson go through Gson's
 * reflection, so the field names are the JSON keys and renaming a field changes the format. No
 * field is validated or derived from another, and the getters and setters only copy values in and
 * out.
 */
package com.syvolor.paysdk.data;

import com.google.gson.Gson;

/**
 * Order record that is written to and read from JSON through Gson. Status and both times
 * start at 0 until they are set.
 */
public class PayOrder {
    private int status = 0;
    private long createTime = 0;
    /**
     * Has a setter but no getter in this class, yet Gson still writes and reads it through
     * reflection like every other field.
     */
    private long expireTime = 0;
    private String orderNo;
    private String cpOrderId;
    private String goodsId;
    private String channel;

    private String notifyUrl;
    private String sign;

    private String token;
    private String uid;
    private int serverId;
    /**
     * Set independently of status; this class never derives one from the other.
     */
    private boolean paid;
    private String callbackUrl;
    /**
     * The price is stored as a String and the currency as a separate value, and nothing here
     * parses or checks either one.
     */
    private String price;
    private String currency;

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getOrderNo() {
        return this.orderNo;
    }

    public final void setOrderNo(String v) {
        this.orderNo = v;
    }

    public final String getCpOrderId() {
        return this.cpOrderId;
    }

    public final void setCpOrderId(String v) {
        this.cpOrderId = v;
    }

    public final String getGoodsId() {
        return this.goodsId;
    }

    public final void setGoodsId(String v) {
        this.goodsId = v;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final void setChannel(String v) {
        this.channel = v;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(long v) {
        this.createTime = v;
    }

    public final void setExpireTime(long v) {
        this.expireTime = v;
    }

    public final String getNotifyUrl() {
        return this.notifyUrl;
    }

    public final void setNotifyUrl(String v) {
        this.notifyUrl = v;
    }

    public final String getSign() {
        return this.sign;
    }

    public final void setSign(String v) {
        this.sign = v;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String v) {
        this.token = v;
    }

    public final String getUid() {
        return this.uid;
    }

    public final void setUid(String v) {
        this.uid = v;
    }

    public final int getServerId() {
        return this.serverId;
    }

    public final void setServerId(int v) {
        this.serverId = v;
    }

    public final boolean isPaid() {
        return this.paid;
    }

    public final void setPaid(boolean v) {
        this.paid = v;
    }

    public final String getCallbackUrl() {
        return this.callbackUrl;
    }

    public final void setCallbackUrl(String v) {
        this.callbackUrl = v;
    }

    /**
     * @return the price
     */
    public final String getPrice() {
        return price;
    }

    /**
     * @param price the price to set
     */
    public final void setPrice(String price) {
        this.price = price;
    }

    /**
     * @return the currency
     */
    public final String getCurrency() {
        return currency;
    }

    /**
     * @param currency the currency to set
     */
    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * A new Gson is built for every call and serializes this instance.
     */
    public final String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Parses jsonStr into a new order and returns null instead of throwing when Gson rejects the
     * text; a null input also yields null, so callers must null-check the result. Keys missing
     * from the JSON leave fields at their initial values, for example status stays 0 and paid
     * stays false.
     */
    public static PayOrder fromJson(final String jsonStr) {
        PayOrder payOrder = null;
        try {
            payOrder = new Gson().fromJson(jsonStr, PayOrder.class);
        } catch (final Exception ex) {
            //ignore exception
        }
        return payOrder;
    }
}
