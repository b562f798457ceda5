/*
 * Holds a shipment document: its id, document number and the WmsShippingAddress it goes to; only
 * the address can be read back through this class.
 */
package com.elnerel.bluebox.user.order.bean;

/**
 * 发货单
 */
public class WmsShipmentHeader {
	String id;
	String documentNum;
	WmsShippingAddress wmsShippingAddress;

	public void setId(String id) {
		this.id = id;
	}
	public void setDocumentNum(String documentNum) {
		this.documentNum = documentNum;
	}
	public WmsShippingAddress getWmsShippingAddress() {
		return wmsShippingAddress;
	}
	public void setWmsShippingAddress(WmsShippingAddress wmsShippingAddress) {
		this.wmsShippingAddress = wmsShippingAddress;
	}
}
