/*
 * Read-only record of an id with province, city and area names; with no setters or constructor,
 * only code in this package or reflection can fill its fields.
 */
package com.elnerel.bluebox.user.address.bean;

/**
 * 省市区记录
 */
public class AddressCity {
	String id;
	String province;
	String city;
	String area;

	public String getId() {
		return id;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getArea() {
		return area;
	}
}
