/*
 * Holds one order payment as filled by OrderJsonAnaly: its payment status key, channel and amount.
 * The amount is 0 when the response's amount could not be read as a number.
 */
package com.elnerel.bluebox.user.order.bean;

public class OmSaleOrderPayment {
	String basePaymentStatusKey;
	String omSaleOrderPaymentChannel;
	double amount;

	public String getBasePaymentStatusKey() {
		return basePaymentStatusKey;
	}

	public void setBasePaymentStatusKey(String basePaymentStatusKey) {
		this.basePaymentStatusKey = basePaymentStatusKey;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getOmSaleOrderPaymentChannel() {
		return omSaleOrderPaymentChannel;
	}

	public void setOmSaleOrderPaymentChannel(String omSaleOrderPaymentChannel) {
		this.omSaleOrderPaymentChannel = omSaleOrderPaymentChannel;
	}

}
