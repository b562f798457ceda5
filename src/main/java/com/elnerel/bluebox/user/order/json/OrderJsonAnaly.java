/*
 * Turns order responses from the server, given as JSON text, into Order beans. Each method first
 * passes the text to the inherited analyOK check and returns null without parsing when it fails,
 * then reads the object under "data". analyOrderId takes only an order id. analyOrderDetail builds
 * one full order with its lines, shipments, coupon and payment, and analyOdrList builds summary
 * orders with their lines from data.items. Required keys use the throwing get methods, so any
 * missing or mistyped one prints the stack trace and makes the whole call return null.
 */
package com.elnerel.bluebox.user.order.json;

import com.elnerel.bluebox.common.bean.MallProduct;
import com.elnerel.bluebox.common.bean.MallProductSku;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.user.coupon.bean.CrmCoupon;
import com.elnerel.bluebox.user.order.bean.OmSaleOrderPayment;
import com.elnerel.bluebox.user.order.bean.Order;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.bean.WmsShipmentHeader;
import com.elnerel.bluebox.user.order.bean.WmsShippingAddress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderJsonAnaly extends BaseJsonAnaly{

	/**
	 * Returns data.id, or null when analyOK rejects the text or data or id cannot be read.
	 */
	public static String analyOrderId(String json) {
		if(!analyOK(json))
		{
    		return null;
		}
		String id=null;
		try {
			JSONObject object=new JSONObject(json);
			JSONObject objectData=object.getJSONObject("data");
			id=objectData.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return id;
	}

	/**
	 * Builds one complete Order; returns null rather than a partly filled order when any required
	 * key fails.
	 */
	public static Order analyOrderDetail(String json) {

		if (!analyOK(json)) {
			return null;
		}

		Order order = new Order();
		try {
			JSONObject object = new JSONObject(json);
			JSONObject objectData = object.getJSONObject("data");

			order.setId(objectData.getString("id"));
			// Optional; an absent key leaves the coupon id null.
			if (objectData.has("crmCouponId"))
				order.setCrmCouponId(objectData.getString("crmCouponId"));
			else {
				order.setCrmCouponId(null);
			}

			// Optional and left unset when absent.
			if (objectData.has("mallBlueBoxHeaderId"))
				order.setMallBlueBoxHeaderId(objectData
						.getString("mallBlueBoxHeaderId"));

			// Required keys: a missing one throws JSONException, which reaches the outer catch.
			order.setDocumentNum(objectData.getString("documentNum"));
			order.setFilingDate(objectData.getString("filingDate"));
			order.setTotalAmount(objectData.getDouble("totalAmount"));
			order.setBasePaymentStatusKey(objectData
					.getString("basePaymentStatusKey"));
			order.setOmSaleOrderHeaderStatus(objectData
					.getString("omSaleOrderHeaderStatus"));
			order.setBasePaymentStatus(objectData.getString("basePaymentStatus"));
			if (objectData.has("displayStatus"))
				order.setDisplayStatus(objectData.getString("displayStatus"));

			// The array must be present even when the order has no lines; each element becomes one
			// OrderDetail.
			JSONArray detailArray = objectData.getJSONArray("omSaleOrderDetail");
			ArrayList<OrderDetail> details = new ArrayList<>();
			for (int i = 0; i < detailArray.length(); i++) {
				JSONObject objectDetail = detailArray.getJSONObject(i);

				OrderDetail detail = new OrderDetail();
				detail.setPrice(objectDetail.getDouble("price"));
				detail.setQuantity(objectDetail.getInt("quantity"));

				JSONObject objectProductSku = objectDetail
						.getJSONObject("mallProductSku");

				// Line id is optional and set to null when absent.
				if (objectDetail.has("id"))
					detail.setId(objectDetail.getString("id"));
				else
					detail.setId(null);

				// Optional flags, all kept as strings and left null when absent.
				if (objectDetail.has("displayStatus"))
					detail.setDisplayStatus(objectDetail
							.getString("displayStatus"));
				if (objectDetail.has("canBeReturned"))
					detail.setCanBeReturned(objectDetail
							.getString("canBeReturned"));
				if (objectDetail.has("showShipmentButton"))
					detail.setShowShipmentButton(objectDetail
							.getString("showShipmentButton"));

				// Product id is not read here, unlike in analyOdrList.
				MallProductSku productSku = new MallProductSku();
				productSku.setId(objectProductSku.getString("id"));
				productSku.setSku(objectProductSku.getString("sku"));
				productSku.setSize(objectProductSku.getString("size"));
				productSku.setBaseColor(objectProductSku.getString("baseColor"));

				MallProduct product = new MallProduct();
				JSONObject mallProductObject = objectProductSku
						.getJSONObject("mallProduct");
				product.setName(mallProductObject.getString("name"));
				product.setSalePrice(mallProductObject
						.getDouble("salePrice"));

				// get().toString() turns a JSON null into the text "null", telling it apart from a
				// cover object. An absent cover key still throws.
				String cover = mallProductObject.get("cover").toString();
				if ("null".equals(cover)) {
					product.setCover(null);
				} else {
					JSONObject coverObject = mallProductObject
							.getJSONObject("cover");
					product.setCover(analyCover(coverObject));
				}
				productSku.setProduct(product);
				detail.setProductSku(productSku);
				details.add(detail);
			}
			order.setDetails(details);

			// Shipments are read only in the detail response; the array is required.
			ArrayList<WmsShipmentHeader> wmsShipmentHeaders = new ArrayList<>();
			JSONArray wmsShipmentHeaderArray = objectData
					.getJSONArray("wmsShipmentHeader");
			for (int i = 0; i < wmsShipmentHeaderArray.length(); i++) {
				JSONObject wmsShipmentHeaderObject = wmsShipmentHeaderArray
						.getJSONObject(i);

				WmsShipmentHeader wmsShipmentHeader = new WmsShipmentHeader();
				wmsShipmentHeader.setId(wmsShipmentHeaderObject.getString("id"));
				wmsShipmentHeader.setDocumentNum(wmsShipmentHeaderObject
						.getString("documentNum"));

				String address = wmsShipmentHeaderObject
						.getString("wmsShippingAddress");
				// A JSON null address is compared as the text "null" and stored as a null address.
				if ("null".equals(address)) {
					wmsShipmentHeader.setWmsShippingAddress(null);
				} else {
					JSONObject shippingAddressObject = wmsShipmentHeaderObject
							.getJSONObject("wmsShippingAddress");
					WmsShippingAddress wmsShippingAddress = new WmsShippingAddress();
					wmsShippingAddress.setAddress(shippingAddressObject
							.getString("address"));
					wmsShippingAddress.setShippingToName(shippingAddressObject
							.getString("shippingToName"));
					wmsShippingAddress.setShippingToPhone(shippingAddressObject
							.getString("shippingToPhone"));
					wmsShippingAddress
							.setSysHatDistrict(shippingAddressObject
									.getString("sysHatDistrict"));
					wmsShippingAddress.setId(shippingAddressObject
							.getString("id"));

					wmsShipmentHeader.setWmsShippingAddress(wmsShippingAddress);
				}

				wmsShipmentHeaders.add(wmsShipmentHeader);
			}

			order.setWmsShipmentHeaders(wmsShipmentHeaders);

			// Same "null" test as the address: a JSON null coupon leaves the order without one.
			String crmCoupon = objectData.getString("crmCoupon");
			if ("null".equals(crmCoupon)) {
				order.setCrmCoupon(null);
			} else {
				JSONObject crmCouponObject = objectData
						.getJSONObject("crmCoupon");
				CrmCoupon coupon = new CrmCoupon();
				coupon.setName(crmCouponObject.getString("name"));
				coupon.setCode(crmCouponObject.getString("code"));
				coupon.setDiscount(crmCouponObject.getDouble("discount"));

				order.setCrmCoupon(coupon);
			}

			// Payment object, or null when the response gives JSON null.
			String omSaleOrderPayment = objectData
					.getString("omSaleOrderPayment");
			if ("null".equals(omSaleOrderPayment)) {
				order.setOmSaleOrderPayment(null);
			} else {
				JSONObject paymentObject = objectData
						.getJSONObject("omSaleOrderPayment");
				OmSaleOrderPayment orderPayment = new OmSaleOrderPayment();
				// Local catch: a missing or non-numeric amount, such as "abc", becomes 0 instead
				// of discarding the whole order.
				try {
					orderPayment.setAmount(paymentObject.getDouble("amount"));
				} catch (Exception e) {
					orderPayment.setAmount(0);
				}
				orderPayment.setOmSaleOrderPaymentChannel(paymentObject
						.getString("omSaleOrderPaymentChannel"));
				orderPayment.setBasePaymentStatusKey(paymentObject
						.getString("basePaymentStatusKey"));
				order.setOmSaleOrderPayment(orderPayment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return order;
	}

	/**
	 * Builds summary orders from data.items; each item gets header fields and lines only.
	 */
	public static ArrayList<Order> analyOdrList(String json) {
		if(!analyOK(json))
		{
    		return null;
		}
		ArrayList<Order> odrList=new ArrayList<>();
		try {
			JSONObject object=new JSONObject(json);
			JSONObject objectData=object.getJSONObject("data");
			
			JSONArray orderArray = objectData.getJSONArray("items");

			// Items are added in response order, so the list keeps the server's ordering.
			for (int i = 0; i < orderArray.length(); i++) {
				JSONObject objectOrder = orderArray.getJSONObject(i);

				Order order = new Order();

				order.setId(objectOrder.getString("id"));
				order.setDocumentNum(objectOrder.getString("documentNum"));
				order.setFilingDate(objectOrder.getString("filingDate"));
				order.setTotalAmount(objectOrder.getDouble("totalAmount"));
				order.setOmSaleOrderHeaderStatus(objectOrder
						.getString("omSaleOrderHeaderStatus"));
				order.setBasePaymentStatus(objectOrder
						.getString("basePaymentStatus"));
				// Optional display status; other header fields are required.
				if (objectOrder.has("displayStatus"))
					order.setDisplayStatus(objectOrder.getString("displayStatus"));

				JSONArray orderDetailArray = objectOrder
						.getJSONArray("omSaleOrderDetail");
				ArrayList<OrderDetail> details = new ArrayList<>();
				for (int j = 0; j < orderDetailArray.length(); j++) {
					JSONObject objectDetail = orderDetailArray.getJSONObject(j);

					OrderDetail detail = new OrderDetail();
					// Same optional line flags as in the detail parse.
					if (objectDetail.has("displayStatus")) {
						detail.setDisplayStatus(objectDetail
								.getString("displayStatus"));
					}
					if (objectDetail.has("canBeReturned"))
						detail.setCanBeReturned(objectDetail
								.getString("canBeReturned"));
					if (objectDetail.has("showShipmentButton"))
						detail.setShowShipmentButton(objectDetail
								.getString("showShipmentButton"));

					detail.setPrice(objectDetail.getDouble("price"));
					detail.setQuantity(objectDetail.getInt("quantity"));

					if (objectDetail.has("id"))
						detail.setId(objectDetail.getString("id"));
					else
						detail.setId(null);
					
					JSONObject objectProductSku = objectDetail
							.getJSONObject("mallProductSku");

					MallProductSku productSku = new MallProductSku();
					productSku.setId(objectProductSku.getString("id"));
					productSku.setSku(objectProductSku.getString("sku"));
					productSku.setSize(objectProductSku.getString("size"));
					productSku.setBaseColor(objectProductSku
							.getString("baseColor"));

					MallProduct product = new MallProduct();
					JSONObject mallProductObject = objectProductSku
							.getJSONObject("mallProduct");
					product.setName(mallProductObject.getString("name"));
					product.setSalePrice(mallProductObject
							.getDouble("salePrice"));

					String cover = mallProductObject.get("cover").toString();
					if ("null".equals(cover)) {
						product.setCover(null);
					} else {
						JSONObject coverObject = mallProductObject
								.getJSONObject("cover");
						product.setCover(analyCover(coverObject));
					}
					// The product id is required here, so a list item without mallProduct.id fails
					// the whole list.
					product.setId(mallProductObject.getString("id"));
					productSku.setProduct(product);
					detail.setProductSku(productSku);
					details.add(detail);
				}
				order.setDetails(details);

				odrList.add(order);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return odrList;
	}

}
