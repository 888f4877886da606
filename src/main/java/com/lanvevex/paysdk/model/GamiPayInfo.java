/*
 * Mutable payment-request holder: a caller fills role, server, order, product and subscriber
 * fields through setters and reads them back through getters. No setter checks its argument, so
 * each string stays null and rolelevel stays zero until set. Price and its fixed flag are the only
 * fields with explicit initial values.
 */
package com.lanvevex.paysdk.model;

import com.lanvevex.common.IPublic;

public class GamiPayInfo implements IPublic {

    private String roleId;
    private String serverid;
    private String servername;
    private String rolename;
    private int rolelevel;
    private String cporderid;
    /**
     * Free-form extra string, stored and returned exactly as given.
     */
    private String ext;
    private String productName;

    private String subscriberid;

    /**
     * Starts at 0 and accepts any int, negatives included, because setPrice stores the value
     * unchanged.
     */
    private int price = 0;
    /**
     * Starts false. setPriceFixed stores the flag as given, and nothing in this class ties it to
     * price.
     */
    private boolean priceFixed = false;

    public GamiPayInfo() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public int getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(int rolelevel) {
        this.rolelevel = rolelevel;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isPriceFixed() {
        return priceFixed;
    }

    public void setPriceFixed(boolean priceFixed) {
        this.priceFixed = priceFixed;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getCporderid() {
        return cporderid;
    }

    public void setCporderid(String cporderid) {
        this.cporderid = cporderid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSubscriberid() {
        return subscriberid;
    }

    public void setSubscriberid(String subscriberid) {
        this.subscriberid = subscriberid;
    }
}
