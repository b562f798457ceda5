/*
 * Carries one sales order as OrderJsonAnaly builds it from server JSON, plus its lines, shipments,
 * coupon and payment. analyOrderDetail fills every field. analyOdrList fills only the summary
 * fields and lines, so shipments, coupon, payment, basePaymentStatusKey, crmCouponId and
 * mallBlueBoxHeaderId stay null on list entries. Setters store the given objects and getters
 * return the same references, so changing a returned list changes the order.
 */
package com.elnerel.bluebox.user.order.bean;

import com.elnerel.bluebox.user.coupon.bean.CrmCoupon;

import java.util.ArrayList;

public class Order {
	String id;
	String documentNum;// 订单号
	String filingDate;// 订货日期
	double totalAmount;// 订单金额
	String omSaleOrderHeaderStatus;// 订单状态
	String basePaymentStatus;// 支付状态
	String displayStatus;// 订单状态

	/**
	 * One entry per element of omSaleOrderDetail, in response order; empty, not null, after a
	 * successful parse.
	 */
	ArrayList<OrderDetail> details;

	/**
	 * Filled only by analyOrderDetail; a header whose address was JSON null keeps a null address.
	 */
	ArrayList<WmsShipmentHeader> wmsShipmentHeaders;

	/**
	 * Null when the response's crmCoupon is JSON null; only name, code and discount are filled.
	 */
	CrmCoupon crmCoupon;

	String mallBlueBoxHeaderId;//蓝盒子id

	/**
	 * Read as a separate optional key, so it can be set even when crmCoupon is null, or null while
	 * crmCoupon is present.
	 */
	String crmCouponId;

	/**
	 * Null when the response had no payment object.
	 */
	OmSaleOrderPayment omSaleOrderPayment;

	/**
	 * Read from the order itself; the payment bean keeps its own copy of a key with the same name.
	 */
	String basePaymentStatusKey;

	public String getBasePaymentStatusKey() {
		return basePaymentStatusKey;
	}

	public void setBasePaymentStatusKey(String basePaymentStatusKey) {
		this.basePaymentStatusKey = basePaymentStatusKey;
	}

	public String getMallBlueBoxHeaderId() {
		return mallBlueBoxHeaderId;
	}

	public void setMallBlueBoxHeaderId(String mallBlueBoxHeaderId) {
		this.mallBlueBoxHeaderId = mallBlueBoxHeaderId;
	}

	public String getCrmCouponId() {
		return crmCouponId;
	}

	public void setCrmCouponId(String crmCouponId) {
		this.crmCouponId = crmCouponId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocumentNum() {
		return documentNum;
	}

	public void setDocumentNum(String documentNum) {
		this.documentNum = documentNum;
	}

	public String getFilingDate() {
		return filingDate;
	}

	public void setFilingDate(String filingDate) {
		this.filingDate = filingDate;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getOmSaleOrderHeaderStatus() {
		return omSaleOrderHeaderStatus;
	}

	public void setOmSaleOrderHeaderStatus(String omSaleOrderHeaderStatus) {
		this.omSaleOrderHeaderStatus = omSaleOrderHeaderStatus;
	}

	public String getBasePaymentStatus() {
		return basePaymentStatus;
	}

	public void setBasePaymentStatus(String basePaymentStatus) {
		this.basePaymentStatus = basePaymentStatus;
	}

	public String getDisplayStatus() {
		return displayStatus;
	}

	public void setDisplayStatus(String displayStatus) {
		this.displayStatus = displayStatus;
	}

	public ArrayList<OrderDetail> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<OrderDetail> details) {
		this.details = details;
	}

	public ArrayList<WmsShipmentHeader> getWmsShipmentHeaders() {
		return wmsShipmentHeaders;
	}

	public void setWmsShipmentHeaders(
			ArrayList<WmsShipmentHeader> wmsShipmentHeaders) {
		this.wmsShipmentHeaders = wmsShipmentHeaders;
	}

	public CrmCoupon getCrmCoupon() {
		return crmCoupon;
	}

	public void setCrmCoupon(CrmCoupon crmCoupon) {
		this.crmCoupon = crmCoupon;
	}

	public OmSaleOrderPayment getOmSaleOrderPayment() {
		return omSaleOrderPayment;
	}

	public void setOmSaleOrderPayment(OmSaleOrderPayment omSaleOrderPayment) {
		this.omSaleOrderPayment = omSaleOrderPayment;
	}

}
