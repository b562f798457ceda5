/*
 * Holds the coupon used on an order. Unlike Coupon, its discount is a double ready for price
 * arithmetic, and discount is the only field that can be read back.
 */
package com.elnerel.bluebox.user.coupon.bean;

/**
 * 订单使用的现金券
 */
public class CrmCoupon {
	String name;
	String code;
	double discount;

	public void setName(String name) {
		this.name = name;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public double getDiscount() {
		return discount;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
}
