/*
 * Holds where a shipment goes: recipient name and phone, district text and street address. These
 * are the same pieces that Address keeps as name and mobile, under other names.
 */
package com.elnerel.bluebox.user.order.bean;

/**
 * 发货地址
 */
public class WmsShippingAddress {
	String id;
	String address;
	String shippingToName;
	String shippingToPhone;
	/**
	 * One string for the whole district, as in Address.
	 */
	String sysHatDistrict;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getShippingToName() {
		return shippingToName;
	}
	public void setShippingToName(String shippingToName) {
		this.shippingToName = shippingToName;
	}
	public String getShippingToPhone() {
		return shippingToPhone;
	}
	public void setShippingToPhone(String shippingToPhone) {
		this.shippingToPhone = shippingToPhone;
	}
	public String getSysHatDistrict() {
		return sysHatDistrict;
	}
	public void setSysHatDistrict(String sysHatDistrict) {
		this.sysHatDistrict = sysHatDistrict;
	}
}
