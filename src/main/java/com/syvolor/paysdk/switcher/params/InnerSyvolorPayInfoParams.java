/*
 * Mirrors the role, price and order fields of a GamiPayInfo through SwticherParam, which pairs
 * fields by exact name and type. Setters change only this copy until unParse() writes every field
 * back into the wrapped GamiPayInfo.
 */
package com.syvolor.paysdk.switcher.params;

import com.lanvevex.common.IPublic;
import com.lanvevex.paysdk.model.GamiPayInfo;
import com.syvolor.paysdk.switcher.SwticherParam;

public class InnerSyvolorPayInfoParams extends SwticherParam<GamiPayInfo> implements IPublic{
	/**
	 * Matching uses the exact field name, so roleId, serverid and the rest must be spelled the
	 * same way in GamiPayInfo for values to flow.
	 */
	private String roleId;
	private String serverid;
	private String servername;
	private String rolename;
	/**
	 * Copied only if the outer field is also a primitive int; an Integer or String field of this
	 * name does not match.
	 */
	private int rolelevel;
	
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
	/**
	 * Stays 0 when the outer object has no int field named price.
	 */
	private int price = 0 ;
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	private boolean priceFixed = false ;// true: 定额支付，false：自定义金额
	public boolean isPriceFixed() {
		return priceFixed;
	}
	public void setPriceFixed(boolean priceFixed) {
		this.priceFixed = priceFixed;
	}
	private String ext ;
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	private String cporderid;// 厂商订单号
	public String getCporderid() {
		return cporderid;
	}
	public void setCporderid(String cporderid) {
		this.cporderid = cporderid;
	}
	private String productName;
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	private String subscriberid;
	public String getSubscriberid() {
		return subscriberid;
	}
	public void setSubscriberid(String subscriberid) {
		this.subscriberid = subscriberid;
	}
	
	
	
}
