/*
 * Holds one shipping address: name, mobile, district text, street address and a default flag. It
 * implements Serializable so an instance can be put into an Intent or Bundle whole.
 */
package com.elnerel.bluebox.user.address.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
	String id;
	String name;
	String mobile;
	/**
	 * The district is a single string, not separate province, city and area fields like
	 * AddressCity has.
	 */
	String sysHatDistrict;
	String address;
	/**
	 * false until setIsDefault is called; the getter is isDefault() and the setter is
	 * setIsDefault().
	 */
	boolean isDefault;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSysHatDistrict() {
		return sysHatDistrict;
	}
	public void setSysHatDistrict(String sysHatDistrict) {
		this.sysHatDistrict = sysHatDistrict;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
