/*
 * Holds one cash coupon whose fields are all strings, including discount, expiry timestamp and
 * status, so any number, time or status test needs parsing by the caller.
 */
package com.elnerel.bluebox.user.coupon.bean;

/**
 * 现金券
 */
public class Coupon {
	String id;
	String name;
	String code;
	/**
	 * A string here, whereas CrmCoupon keeps its discount as a double.
	 */
	String discount;
	String expireTimestamp;
	String crmCouponStatus;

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
	/**
	 * code can be set but not read back through this class.
	 */
	public void setCode(String code) {
		this.code = code;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getExpireTimestamp() {
		return expireTimestamp;
	}
	public void setExpireTimestamp(String expireTimestamp) {
		this.expireTimestamp = expireTimestamp;
	}
	public String getCrmCouponStatus() {
		return crmCouponStatus;
	}
	public void setCrmCouponStatus(String crmCouponStatus) {
		this.crmCouponStatus = crmCouponStatus;
	}
}
